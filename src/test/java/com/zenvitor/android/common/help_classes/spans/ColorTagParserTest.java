package com.zenvitor.android.common.help_classes.spans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.graphics.Typeface;

import com.zenvitor.android.common.help_classes.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat and lesson texts mark styled segments as "<cN>text</c>". */
@RunWith(RobolectricTestRunner.class)
public class ColorTagParserTest {

    @Before
    public void appContext() {
        AppUtils.initAppContext(RuntimeEnvironment.getApplication());
        AppUtils.setResourceContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tagGivesItsTextAndStyle() {
        ParseResult result = new ColorTagParser().parse("<c4>bold</c>");
        assertEquals("bold", result.text);
        CharacterStyle underlying = ((CharacterStyle) result.span).getUnderlying();
        assertTrue(underlying instanceof StyleSpan);
        assertEquals(Typeface.BOLD, ((StyleSpan) underlying).getStyle());
    }

    @Test
    public void unknownTagIsShownUnstyled() {
        assertNull(new ColorTagParser().parse("<c9>plain</c>").span);
        assertEquals("Hi", ColorTagStripper.INSTANCE.strip("<c1> Hi </c>"));
    }
}
