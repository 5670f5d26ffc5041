// Stand-in for the vendored Matisse picker library (not served): the system picker draws its own thumbnails, so
// the image engine is only a marker.
package com.velvibex.cs.tools.matisse.engine.impl;

public class GlideEngine {
}
