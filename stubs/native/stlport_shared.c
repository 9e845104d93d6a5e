/* Stand-in for libstlport_shared (the C++ runtime of the face editor's native libraries): empty,
 * it only has to exist for MainApplication's System.loadLibrary. */
