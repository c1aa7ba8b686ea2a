// Stand-in for FishBun's Glide image adapter: the stand-in album shows no thumbnails of its own.
package com.sangcomz.fishbun.adapter.image.impl;

public class GlideAdapter {
}
