package com.tordetix.android.opengl;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLMutableTexture extends GLTexture {
	/**
	 * Free rectangles {x, y, width, height}, kept sorted by x and then by y. The scans in
	 * tryMergeAreasHorz, tryMergeAreasVert and findMergePlan stop early on that order.
	 */
	protected ArrayList<int[]> remainAreas = new ArrayList<int[]>();

	//Bitmaps queued here are uploaded to the hardware on the next bind of this texture.
	protected List<GLBitmap> pendingBitmap = new ArrayList<GLBitmap>();
	/**
	 * Parallel to pendingBitmap: one entry at the same index in all three lists. Change them only
	 * while holding the pendingBitmap lock.
	 */
	protected List<Integer> pendingBitmapX = new ArrayList<Integer>();
	protected List<Integer> pendingBitmapY = new ArrayList<Integer>();

	/**
	 * Read only when bind creates the texture, so changing it later has no effect until the
	 * texture is made again.
	 */
	protected boolean smoothScale;

	public GLMutableTexture(int maxWidth, int maxHeight) {

		width = maxWidth;
		height = maxHeight;

		loaded = false;

		remainAreas.add(new int[] {0, 0, width, height});

		smoothScale = true;
	}

	/**
	 * Forgets all placements. Pending bitmaps and the GL texture are kept.
	 */
	public void reinit() {

		remainAreas.clear();

		remainAreas.add(new int[] {0, 0, width, height});
	}

	public void setSmoothScale(boolean value) {
		smoothScale = value;
	}

	@Override
	public void destroy(GL10 gl) {
		// Without a loaded texture there is nothing to delete. Clearing loaded makes the next bind
		// create the texture again.
		if (!loaded || gl == null)
			return;

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDeleteTextures(1, new int[] { textureID }, 0);
		loaded = false;
		GLTextureManager.textureCounter--;
	}

	@Override
	public void bind(GL10 gl) {
		if (!loaded) {
			int[] textureIDs = { 0 };
			gl.glGenTextures(1, textureIDs, 0);

			textureID = textureIDs[0];

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, smoothScale?GL10.GL_LINEAR:GL10.GL_NEAREST);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, smoothScale?GL10.GL_LINEAR:GL10.GL_NEAREST);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			// Storage is allocated with no pixel data; pending bitmaps fill their parts below.
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);

			loaded = true;

			GLTextureManager.textureCounter++;
		}
		else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		}

		//Load any pending bitmap to the hardware
		synchronized (pendingBitmap) {
			// Uploads run only after this texture is bound, so a queued bitmap waits until the
			// next bind.
			if (pendingBitmap.size() > 0) {
				for (int i = 0; i < pendingBitmap.size(); i++) {
					pendingBitmap.get(i).loadToHardware(gl, pendingBitmapX.get(i), pendingBitmapY.get(i));
				}

				pendingBitmap.clear();
				pendingBitmapX.clear();
				pendingBitmapY.clear();
			}
		}
	}

	/**
	 * Best fit over all free areas. Returns {x, y, width, height} of the spot used, or null when
	 * no area fits.
	 */
	public int[] addImage(GLBitmap bmp) {

		//Try to find the minimum area to use
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		int wastedSurface = Integer.MAX_VALUE;
		int mergeBlockIndex = -1;

		for (int i = 0; i < remainAreas.size(); i++) {
			int[] ret = useArea(i, w, h, false);

			if (ret != null) {
				//This is a perfect match, so stop searching.
				if (ret[2] == 0) {
					mergeBlockIndex = i;
					break;
				}

				if (ret[2] < wastedSurface) {
					wastedSurface = ret[2];
					mergeBlockIndex = i;
				}
			}
		}

		if (mergeBlockIndex == -1) {
			return null;
		}

		int[] ret = useArea(mergeBlockIndex, w, h, true);

		//Queue the texture to be loaded to the hardware later when the OpenGL
		//context is reachable.
		synchronized (pendingBitmap) {
			pendingBitmap.add(bmp);
			pendingBitmapX.add(ret[0]);
			pendingBitmapY.add(ret[1]);
		}

		return new int[] {ret[0], ret[1], w, h};
	}

	/**
	 * Places every bitmap or none. Widest first, so the narrow ones can fill the gaps left.
	 */
	public boolean addImage(GLBitmap[] bmps, int[][] pos) {
		int num = bmps.length;

		int[] indexes = new int[num];
		for (int index = 0; index < num; index++) {
			indexes[index] = index;
		}

		//Sort those bitmaps by width, widest first
		int curIndex;
		for (curIndex = 0; curIndex < num - 1; curIndex++) {
			for (int compareIndex = curIndex + 1; compareIndex < num; compareIndex++) {
				if (bmps[indexes[curIndex]].getWidth() < bmps[indexes[compareIndex]].getWidth()) {
					// XOR swap. It is correct only because compareIndex is always greater than
					// curIndex; swapping a slot with itself would zero it.
					indexes[curIndex] = indexes[curIndex] ^ indexes[compareIndex];
					indexes[compareIndex] = indexes[curIndex] ^ indexes[compareIndex];
					indexes[curIndex] = indexes[curIndex] ^ indexes[compareIndex];
				}
			}
		}

		synchronized (pendingBitmap) {
			for (int index = 0; index < num; index++) {
				pos[indexes[index]] = addImage(bmps[indexes[index]]);
				if (pos[indexes[index]] == null) {

					//If the storing fail in the middle, we have to undo the previous changes that we
					//have made.
					int removeTexIndex = pendingBitmap.size() - 1;
					// Each successful addImage appended exactly one entry at the end of the
					// pending lists. The lock is held for the whole batch, so the last entries are
					// the ones this call added, undone newest first.
					for (int removePosIndex = index - 1; removePosIndex >= 0; removePosIndex--) {
						releaseArea(pos[indexes[removePosIndex]]);

						//Remove from the pendingBitmap list.
						pendingBitmap.remove(removeTexIndex);
						pendingBitmapX.remove(removeTexIndex);
						pendingBitmapY.remove(removeTexIndex);

						removeTexIndex--;
					}

					return false;
				}
			}
		}

		return true;
	}

	//Queues the bitmaps again at their previous positions in this texture.
	public void reloadImages(GLBitmap[] bmps, int[][] pos){
		// Free areas are not touched here, so these positions must still be reserved by earlier
		// addImage calls.
		for (int i = 0; i < bmps.length; i++) {
			synchronized (pendingBitmap) {
				pendingBitmap.add(bmps[i]);
				pendingBitmapX.add(pos[i][0]);
				pendingBitmapY.add(pos[i][1]);
			}
		}
	}

	//This function recalculates two area blocks and splits them correctly to the vertical directions
	//(The returning value is the number of blocks written to areas)
	private int mergeVertAreas(int[] aleadyInsert, int[] willbeInserted, int[][] areas) {
		// cur and compare touch vertically, and compare starts at or right of cur because of the
		// sort order. Example: {0,0,30,10} and {10,10,40,10} become {0,0,10,10}, {10,0,20,20} and
		// {30,10,20,10}.
		int rightx1 = aleadyInsert[0] + aleadyInsert[2];
		int rightx2 = willbeInserted[0] + willbeInserted[2];

		if (aleadyInsert[1] < willbeInserted[1]) {
			if (aleadyInsert[0] < willbeInserted[0]) {
				if (rightx1 < rightx2) {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], aleadyInsert[1], willbeInserted[0] - aleadyInsert[0], aleadyInsert[3]};

					areas[1] = new int[] {willbeInserted[0], aleadyInsert[1], rightx1 - willbeInserted[0], aleadyInsert[3] + willbeInserted[3]};

					areas[2] = new int[] {rightx1, willbeInserted[1], rightx2 - rightx1, willbeInserted[3]};

					return 3;
				}
				else if (rightx1 == rightx2) {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], aleadyInsert[1], willbeInserted[0] - aleadyInsert[0], aleadyInsert[3]};

					areas[1] = new int[] {willbeInserted[0], aleadyInsert[1], rightx1 - willbeInserted[0], aleadyInsert[3] + willbeInserted[3]};

					return 2;
				}
				else {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], aleadyInsert[1], willbeInserted[0] - aleadyInsert[0], aleadyInsert[3]};

					areas[1] = new int[] {willbeInserted[0], aleadyInsert[1], willbeInserted[2], aleadyInsert[3] + willbeInserted[3]};

					areas[2] = new int[] {rightx2, aleadyInsert[1], rightx1 - rightx2, aleadyInsert[3]};

					return 3;
				}
			}
			else {
				if (rightx1 < rightx2) {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], aleadyInsert[1], aleadyInsert[2], aleadyInsert[3] + willbeInserted[3]};

					areas[1] = new int[] {rightx1, willbeInserted[1], rightx2 - rightx1, willbeInserted[3]};

					return 2;
				}
				else if (rightx1 == rightx2) {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], aleadyInsert[1], aleadyInsert[2], aleadyInsert[3] + willbeInserted[3]};

					return 1;
				}
				else {
					//create area blocks
					areas[0] =  new int[] {aleadyInsert[0], aleadyInsert[1], willbeInserted[2], aleadyInsert[3] + willbeInserted[3]};

					areas[1] = new int[] { rightx2, aleadyInsert[1], rightx1 - rightx2, aleadyInsert[3]};

					return 2;
				}
			}
		}
		else {
			if (aleadyInsert[0] < willbeInserted[0]) {
				if (rightx1 < rightx2) {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], aleadyInsert[1], willbeInserted[0] - aleadyInsert[0], aleadyInsert[3]};

					areas[1] = new int[] {willbeInserted[0], willbeInserted[1],	rightx1 - willbeInserted[0], aleadyInsert[3] + willbeInserted[3]};

					areas[2] = new int[] { rightx1, willbeInserted[1], rightx2 - rightx1, willbeInserted[3]};

					return 3;
				}
				else if (rightx1 == rightx2) {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], aleadyInsert[1], willbeInserted[0] - aleadyInsert[0], aleadyInsert[3]};

					areas[1] = new int[] {willbeInserted[0], willbeInserted[1], rightx1 - willbeInserted[0], aleadyInsert[3] + willbeInserted[3]};

					return 2;
				}
				else {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], aleadyInsert[1], willbeInserted[0] - aleadyInsert[0], aleadyInsert[3]};

					areas[1] = new int[] {willbeInserted[0], willbeInserted[1], willbeInserted[2], aleadyInsert[3] + willbeInserted[3]};

					areas[2] = new int[] {rightx2, aleadyInsert[1], rightx1 - rightx2, aleadyInsert[3]};

					return 3;
				}
			}
			else {
				if (rightx1 < rightx2) {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], willbeInserted[1], aleadyInsert[2], aleadyInsert[3] + willbeInserted[3]};

					areas[1] = new int[] {rightx1, willbeInserted[1], rightx2 - rightx1, willbeInserted[3]};

					return 2;
				}
				else if (rightx1 == rightx2) {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], willbeInserted[1], aleadyInsert[2], aleadyInsert[3] + willbeInserted[3]};

					return 1;
				}
				else {
					//create area blocks
					areas[0] = new int[] {aleadyInsert[0], willbeInserted[1], willbeInserted[2], aleadyInsert[3] + willbeInserted[3]};

					areas[1] =  new int[] {rightx2, aleadyInsert[1], rightx1 - rightx2, aleadyInsert[3]};

					return 2;
				}
			}
		}
	}

	/**
	 * Joins the area at index with a right or left neighbour of the same y and height.
	 */
	private void tryMergeAreasHorz(int index) {
		int[] added = remainAreas.get(index);

		int rightBorder = added[0] + added[2];

		for (int i = index + 1; i < remainAreas.size(); i++) {
			int[] cur = remainAreas.get(i);

			if (cur[0] == rightBorder) {
				//Merge
				if (cur[1] == added[1] && cur[3] == added[3]) {
					//Add to the current area and remove the right block
					added[2] += cur[2];
					remainAreas.remove(i);

					break;
				}
			}
			else if (cur[0] > rightBorder) {
				//no possible to merge
				break;
			}
		}

		// Left neighbours can lie anywhere before index, so this scan does not stop early.
		for (int i = index - 1; i >= 0; i--) {
			int[] cur = remainAreas.get(i);

			if (cur[0] + cur[2] == added[0] && cur[1] == added[1] && cur[3] == added[3]) {
				//merge other way around.
				cur[2] += added[2];
				//Remove current one
				remainAreas.remove(index);
				
				break;
			}
		}
	}

	private void tryMergeAreasVert(int minx, int maxx) {
		boolean merged = false;
		for (int i = 0; i < remainAreas.size() - 1; i++) {
			int[] cur = remainAreas.get(i);

			int curRight = cur[0] + cur[2];

			//Comparing only the part of region that is within the range.
			if (curRight > minx) {
				if(cur[0] >= maxx)
						break;

				for (int j = i + 1; j < remainAreas.size(); j++) {
					int[] compare = remainAreas.get(j);

					//Search until this block is too far away possible to aligned with
					if (compare[0] >= curRight) {
						break;
					}

					if (compare[1] + compare[3] == cur[1] || cur[1] + cur[3] == compare[1]) {
						//They're vertical aligned. We can merge them now.
						minx = Math.min(cur[0], minx);
						// The range grows with each merge, so blocks reshaped by it are checked
						// too.
						maxx = Math.max(compare[0] + compare[2], maxx);

						int[][] divided = new int[3][];
						// divided has room for the three blocks mergeVertAreas can write.
						int blocksNum = mergeVertAreas(cur, compare, divided);

						//Remove the right block since the number would be changed later.
						remainAreas.remove(j);

						//The first block replace the remain area that were there as being added before.
						System.arraycopy(divided[0], 0, cur, 0, 4);

						//All remaining blocks are added.
						for (int k = 1; k < blocksNum; k++) {
							addArea(divided[k], j);
						}

						// Re-examine the same slot, since cur now holds a changed rectangle.
						i--;

						merged = true;
						break;
					}
				}
			}
		}

		//Merge horizontally adjacent blocks of the same vertical extent

		if (merged) {
			// A second pass joins side-by-side blocks that the vertical splits left with equal y
			// and height.
			for (int i = 0; i < remainAreas.size() - 1; i++) {
				int[] cur = remainAreas.get(i);

				int rightBorder = cur[0] + cur[2];
				for (int j = i + 1; j < remainAreas.size(); j++) {
					int[] compare = remainAreas.get(j);

					if (compare[0] > rightBorder) {
						//No others can be merged with this block, so just put away
						break;
					}

					if (compare[0] == rightBorder) {
						//they must be aligned with each other
						if (compare[1] == cur[1] && compare[3] == cur[3]) {
							cur[2] += compare[2];
							rightBorder += compare[2];

							//Remove the aligned block here.
							remainAreas.remove(j);

							// The next block has shifted into slot j.
							j--;
						}
					}
				}
			}
		}
	}

	/**
	 * Orders by x, then y; 0 means same origin.
	 */
	private int compareRect(int[] src, int[] dest) {
		if (src[0] < dest[0]) {
			return -1;
		}
		else if (src[0] == dest[0]) {
			if (src[1] < dest[1]) {
				return -1;
			}
			else if (src[1] == dest[1]) {
				return 0;
			}
			else {
				return 1;
			}
		}
		else {
			return 1;
		}
	}

	/**
	 * Inserts in sorted order, searching from begin. Callers pass a start index no later than the
	 * correct place.
	 */
	private int addArea(int[] area, int begin) {
		int pos = begin;

		while (pos < remainAreas.size()) {
			int[] cur = remainAreas.get(pos);
			if (compareRect(area, cur) > 0) {
				pos++;
			}
			else {
				break;
			}
		}

		remainAreas.add(pos, area);

		return pos;
	}

	/**
	 * Returns {top, index of first area, indexes of the areas joined to its right}, or null. Every
	 * joined area must start exactly at the running right edge and share at least h rows with the
	 * running band. Example: {0,0,20,50} and {20,10,30,30} for a 40x20 image give {10, i, i+1}.
	 */
	private int[] findMergePlan(int[] dstarea, int i, int w, int h) {
		List<Integer> indexes = new ArrayList<Integer>();

		indexes.add(i);
		
		int curTop = dstarea[1];
		int curBottom = dstarea[1] + dstarea[3];

		int remainingWidth = w - dstarea[2];
		int curRightBlock = i + 1;
		int curRight = dstarea[0] + dstarea[2];
		
		while (curRightBlock < remainAreas.size()) {
			int[] cur = remainAreas.get(curRightBlock);
			
			// An area starting right of the edge means a gap. Because of the sort order, no later
			// area can close it.
			if (cur[0] < curRight) {
				curRightBlock++;
			}
			else if (cur[0] == curRight) {
				int top = Math.max(curTop, cur[1]);
				int bottom = Math.min(curBottom, cur[1] + cur[3]);
				if (bottom - top >= h) {
					indexes.add(curRightBlock);

					remainingWidth -= cur[2];
					if (remainingWidth <= 0) {
						curTop = top;
						break;
					}

					curRight += cur[2];
					curTop = top;
					curBottom = bottom;
				}

				curRightBlock++;
			}
			else {
				//Not possible to merge so just return null here.
				return null;
			}

		}
		
		if (remainingWidth > 0) {
			//There is no available place
			return null;
		}

		int[] ret = new int[indexes.size() + 1];

		ret[0] = curTop;
		for (int j = 0; j < ret.length - 1; j++) {
			ret[j + 1] = indexes.get(j);
		}

		return ret;
	}

	//Return value: The first two elements are the position where the texture is stored.
	//The third element is the size of the area that is wasted.
	private int[] useArea(int i, int w, int h, boolean use) {
		// Returns {x, y, waste} or null when the image does not fit. The area is only changed when
		// use is true.
		int[] dstarea = remainAreas.get(i);

		if (dstarea[3] < h) {
			return null;
		}

		int waste = 0;

		int[] result = new int[3];

		if (dstarea[2] >= w) {
			result[0] = dstarea[0];
			result[1] = dstarea[1];

			// Leftover width of 40 or more counts as no waste. For an area 100 wide, an image 70
			// wide wastes 30*h, but one 50 wide wastes 0 and ends the search in addImage.
			if (dstarea[2] - w < 40) {
				waste += (dstarea[2] - w) * h;
			}
			result[2] = waste;

			if (use) {
				if (dstarea[2] == w) {
					dstarea[1] += h;
					dstarea[3] -= h;
				}
				else {
					// Area {0,0,100,50} with a 30x20 image becomes {0,20,30,30}, plus the
					// full-height strip {30,0,70,50} to the right.
					int[] rightStrip = new int[4];
					rightStrip[0] = dstarea[0] + w;
					rightStrip[1] = dstarea[1];
					rightStrip[2] = dstarea[2] - w;
					rightStrip[3] = dstarea[3];

					dstarea[1] += h;
					dstarea[3] -= h;
					dstarea[2] = w;

					addArea(rightStrip, i + 1);
				}

				if (dstarea[3] == 0) {
					remainAreas.remove(i);
				}
				else {
					tryMergeAreasHorz(i);
				}
			}
		}
		else {
			int[] mergePlan = findMergePlan(dstarea, i, w, h);
			if (mergePlan == null) {
				return null;
			}

			result[0] = dstarea[0];
			result[1] = mergePlan[0];
			result[2] = 0;

			for (int j = 1; j < mergePlan.length; j++) {
				int[] cur = remainAreas.get(mergePlan[j]);
				
				// For areas before the last, the image covers their whole width.
				int available_width = Math.min((result[0] + w) - cur[0], cur[2]);
				if (mergePlan[0] - cur[1] < 40 || (cur[2] >= 40 && available_width < 40)) {
					waste += (mergePlan[0] - cur[1]) * available_width;
				}

				if (cur[1] + cur[3] - mergePlan[0] - h < 40 || (cur[2] >= 40 && available_width < 40)) {
					waste += (cur[1] + cur[3] - mergePlan[0] - h) * available_width;
				}

				if (j == mergePlan.length - 1 && cur[2] - available_width < 40) {
					waste += cur[3] * (cur[2] - available_width);
				}
			}

			result[2] = waste;

			if (use) {
				// Each plan area records at most two indexes, so twice the plan length is enough.
				int[] affectedBlocks = new int[mergePlan.length * 2];
				int affectedCount = 0;

				// Walk the plan backwards so that inserts and removals only shift indexes that
				// were already handled. affectedBlocks is then adjusted by hand.
				for (int j = mergePlan.length - 1; j >= 1; j--) {
					int[] cur = remainAreas.get(mergePlan[j]);

					int available_width = Math.min((result[0] + w) - cur[0], cur[2]);
					// The part of the last area right of the image stays free.
					if (j == mergePlan.length - 1 && cur[2] - available_width > 0) {
						addArea(new int[] {cur[0] + available_width, cur[1], cur[2] - available_width, cur[3]}, mergePlan[j] + 1);
					}

					if (mergePlan[0] > cur[1] && cur[1] + cur[3] > mergePlan[0] + h) {
						int[] belowArea = new int[4];
						belowArea[0] = cur[0];
						belowArea[1] = mergePlan[0] + h;
						belowArea[2] = available_width;
						belowArea[3] = cur[1] + cur[3] - mergePlan[0] - h;

						cur[2] = available_width;
						cur[3] = mergePlan[0] - cur[1];

						remainAreas.add(mergePlan[j] + 1, belowArea);

						//The index after this new insert must be in the right position anyway
						//So just put the both affected blocks here and not re-calculate them here.
						//Update valid numbers in the array
						for (int x = 0; x < affectedCount; x++) {
							affectedBlocks[x]++;
						}
						
						affectedBlocks[affectedCount++] = mergePlan[j] + 1;
						affectedBlocks[affectedCount++] = mergePlan[j];
					}
					else if (mergePlan[0] > cur[1]) {
						cur[2] = available_width;
						cur[3] = mergePlan[0] - cur[1];

						affectedBlocks[affectedCount++] = mergePlan[j];
					}
					else if (cur[1] + cur[3] > mergePlan[0] + h) {
						cur[2] = available_width;
						cur[3] = cur[1] + cur[3] - mergePlan[0] - h;
						cur[1] = mergePlan[0] + h;

						affectedBlocks[affectedCount++] = mergePlan[j];
					}
					else {
						remainAreas.remove(mergePlan[j]);

						//Shift the recorded indices back after the removal.
						for (int x = 0; x < affectedCount; x++) {
							affectedBlocks[x]--;
						}
					}
				}

				//Try merge the possible left blocks here.
				for (int j = 0; j < affectedCount; j++) {
					tryMergeAreasHorz(affectedBlocks[j]);
				}
			}
		}

		return result;
	}

	/**
	 * The array is stored in the list as is and can be changed by later merges, so the caller must
	 * not rely on it afterwards.
	 */
	public void releaseArea(int[] area) {
		addArea(area, 0);

		tryMergeAreasVert(area[0], area[0] + area[2]);
	}
	
	public void releaseAreas(int[][] area){
		// Start inverted so any area narrows the range. With no areas the range is empty and
		// nothing merges.
		int minx = width;
		int maxx = 0;
		for (int i = 0; i < area.length; i++) {
			addArea(area[i], 0);
			
			if(area[i][0] < minx){
				minx = area[i][0];
			}
			
			if(area[i][0] + area[i][2] > maxx){
				maxx = area[i][0] + area[i][2];
			}
		}
		
		tryMergeAreasVert(minx, maxx);
	}

	/**
	 * True only when merging has rebuilt the single full-size area.
	 */
	public boolean isEmpty(){
		if(remainAreas.size() == 1){
			int[] bounds = remainAreas.get(0);

			if(bounds[0] == 0 && bounds[1] == 0 && bounds[2] == width && bounds[3] == height){
				return true;
			}
		}

		return false;
	}

	/**
	 * The next bind makes a new texture name with empty storage. The old name is not deleted here.
	 */
	public void reload() {
		loaded = false;
	}
}
