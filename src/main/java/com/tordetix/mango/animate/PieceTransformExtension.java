/*
 * Decodes per-piece transforms into owner.pieceTransform, which is sized to owner.frameData. A
 * first table maps a packed image and frame key to a packed anchor. Then each listed piece gets
 * its stored rotation, scale and color, plus the anchor for its image frame. A last pass gives
 * every remaining piece whose image frame has an anchor a default transform, and leaves the rest
 * null.
 */
package com.tordetix.mango.animate;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Map;

public class PieceTransformExtension implements PipAnimateSetExtension {

	protected PipAnimateSet owner;
	
	public PieceTransformExtension(PipAnimateSet owner)
	{
		this.owner = owner;
	}
	
	public void fromByteArray(byte[] data) throws Exception {
		
		DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
		
		Map frameAnchorMap = new HashMap();
		
		int count = reader.readInt();
		
		for (int idx = 0; idx < count; ++idx)
		{
			int k = reader.readInt();
			int v = reader.readInt();
			frameAnchorMap.put(k, v);
		}
		
		count = reader.readInt();
		
		owner.pieceTransform = new PieceTransform[ owner.frameData.length ];
		PipAnimateFramePiece piece = new PipAnimateFramePiece();
		
		for (int idx = 0; idx < count; ++idx)
		{
			int indices = reader.readInt();
			// The high 16 bits index framePos and the low 16 bits give the piece offset.
			// selectPiece then fills the reused piece with its imageID and iframe.
			int offset = owner.framePos[ indices >> 16 ];
			
			int animateFrameIndex = offset + (indices & 0xFFFF);
			owner.selectPiece(animateFrameIndex, false, piece);
		
			
			int iImage = piece.imageID;
			int i = piece.iframe;
			
			owner.pieceTransform[animateFrameIndex] = new PieceTransform();
			PieceTransform afd = owner.pieceTransform[animateFrameIndex];
			int indiceFrame = (iImage << 16) | i;
			if (frameAnchorMap.containsKey(indiceFrame))
			{
				int v = (Integer)frameAnchorMap.get(indiceFrame);
				// The anchor packs x in the high 16 bits and y in the low 16 bits, each read as a
				// signed short.
				afd.anchorx = (short)(v >> 16);
				afd.anchory = (short)v;
			}
			else
			{
				afd.anchorx = 0;
				afd.anchory = 0;
			}
			afd.rotate = reader.readShort();
			
			afd.scalex = reader.readShort();
			afd.scaley = reader.readShort();
			
			afd.color = reader.readInt();
		}
		
		// Default transform
		for (int idx = 0; idx < owner.frameData.length; ++idx)
		{
			if (owner.pieceTransform[idx] == null)
			{
				owner.selectPiece(idx, false, piece);
				int indiceFrame = (piece.imageID << 16) | (piece.iframe);
				if (frameAnchorMap.containsKey(indiceFrame))
				{
					owner.pieceTransform[idx] = new PieceTransform();
					PieceTransform afd = owner.pieceTransform[idx];
					
					int v = (Integer)frameAnchorMap.get(indiceFrame);
					afd.anchorx = (short)(v >> 16);
					afd.anchory = (short)v;
					
					// Defaults are no rotation, 100 for both scales and all bits set in color.
					afd.rotate = 0;
					
					afd.scalex = 100;
					afd.scaley = 100;

					afd.color = 0xFFFFFFFF;
				}
			}
		}
	}

	
	public String getTypeID() {
		return "PTFM";
	}

}
