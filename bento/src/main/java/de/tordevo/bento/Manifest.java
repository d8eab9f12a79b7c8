/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package de.tordevo.bento;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "de.tordevo.bento.permission.C2D_MESSAGE";
	}
}
