/*
 * Looks up a resource's bytes by its name; implementers choose the source.
 */
package com.tordetix.android;

public interface ResourceResolver {
	byte[] findResource(String name);
}
