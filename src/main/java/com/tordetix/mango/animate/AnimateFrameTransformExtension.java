/*
 * Decodes per-frame animation transforms into owner.animateFrameTransform, which is sized to
 * owner.animateData and filled only at the frames listed in the data, so the others stay null.
 * owner.animatePos must already be loaded.
 */
package com.tordetix.mango.animate;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class AnimateFrameTransformExtension implements PipAnimateSetExtension {

	protected PipAnimateSet owner;
	
	public AnimateFrameTransformExtension(PipAnimateSet owner)
	{
		this.owner = owner;
	}
	
	public void fromByteArray(byte[] data) throws Exception {
		
		DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
		
		int count = reader.readInt();
		
		owner.animateFrameTransform = new AnimateFrameTransform[ owner.animateData.length ];
		
		for (int idx = 0; idx < count; ++idx)
		{
			// The high 16 bits pick the animation's start in animatePos and the low 16 bits pick
			// the frame within it, so 0x00020003 gives animatePos[2] + 3.
			int indices = reader.readInt();
			int offset = owner.animatePos[ indices >> 16 ];
			
			int animateFrameIndex = offset + (indices & 0xFFFF);			
			owner.animateFrameTransform[animateFrameIndex] = new AnimateFrameTransform();
			AnimateFrameTransform afd = owner.animateFrameTransform[animateFrameIndex];
			
			afd.transform = (reader.readByte() == 1);
			
			afd.speedFactor= reader.readInt();
			afd.delay = reader.readInt();
			
			afd.rotate = reader.readShort();
			afd.scalex = reader.readShort();
			afd.scaley = reader.readShort();
			
			afd.color = reader.readInt();
		}
		
	}

	
	public String getTypeID() {
		return "AFTF";
	}

}
