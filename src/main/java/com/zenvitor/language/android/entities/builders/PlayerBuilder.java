/*
 * Binds the builder types TextEntity and TextEntity2; it declares no build method.
 */
package com.zenvitor.language.android.entities.builders;

import com.zenvitor.language.android.entities.TextEntity;
import com.zenvitor.language.android.entities.TextEntity2;

public class PlayerBuilder extends Builder<TextEntity, TextEntity2> {

}
