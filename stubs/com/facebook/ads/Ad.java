// Stand-in for the Facebook ads service, which is not rebuilt here.
package com.facebook.ads;

public interface Ad {
}
