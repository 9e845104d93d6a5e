/* Stand-in for libFacialOutline (face landmark detection): empty, it only has to exist for
 * System.loadLibrary; detection is stubs/src/.../detect/FacialOutline.java, which finds no face. */
