// Stand-in for the bounds-changing transition of the obfuscated transitions library com.c: moves
// and resizes views to their new layout (the platform's ChangeBounds).
package com.c;

import android.transition.ChangeBounds;

public class a_2 extends ChangeBounds {
}
