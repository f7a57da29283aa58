/*
 * Reports the role's current position as x and y integer coordinates.
 */
package com.tordetix.android;

public interface RolePositionProvider {
	int getRoleX();

	int getRoleY();
}
