// Stand-in for Matisse's thumbnail loader type; the system's picker draws its own thumbnails.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
