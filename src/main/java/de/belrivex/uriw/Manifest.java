package de.belrivex.uriw;

public final class Manifest {

	public static final class permission {
		
		public static final String C2D_MESSAGE = "de.belrivex.uriw.permission.C2D_MESSAGE";
		
	}
	
}
