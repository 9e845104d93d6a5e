/* Stand-in for libmakeupengine: empty, it only has to exist for System.loadLibrary; the makeup
 * engine itself is written in Java (com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine). */
