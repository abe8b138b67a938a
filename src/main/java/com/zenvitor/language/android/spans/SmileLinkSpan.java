/*
 * A clickable smiley span that is also a VocabSource. Clicks go to the VocabLoadListener, reload
 * goes to the VocabChangeListener, and addVocab stores items through a TranslationLoader. Its
 * title, description and key come from the props array. Its image name, link color and category
 * come from the SmileyTagInfo theme.
 */
package com.zenvitor.language.android.spans;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.content.vocab.VocabChangeListener;
import com.zenvitor.android.common.content.vocab.VocabItem;
import com.zenvitor.android.common.content.vocab.VocabLoadListener;
import com.zenvitor.android.common.content.vocab.VocabSource;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.translations.TranslationLoader;
import com.zenvitor.language.android.help_classes.smiles.SmileyTagInfo;

public class SmileLinkSpan extends ClickableSpan implements VocabSource {
	private final SmileyTagInfo smileTheme;
	private String smileCode;
	private String smileText;
	private final String key;
	private boolean dnr;
	private VocabLoadListener clickListener;
	private VocabChangeListener callback;
	private ProfileSession profile;
	private TranslationLoader actionHandler;
	
	/**
	 * props needs at least two entries: the code and the text. A third entry is either "DNR",
	 * which keeps the code as the key and sets dnr, or an explicit key. With no third entry, label
	 * "cat" and code "smile" give the key "cat_smile"; an empty label gives just "smile".
	 */
	public SmileLinkSpan(String[] props, SmileyTagInfo smileTheme, ProfileSession profile){
		this.smileTheme = smileTheme;
		smileCode = props[0];
		smileText = props[1];
		this.profile = profile;
		if (props.length > 2){
			if (props[2].equals("DNR")){
				key = smileCode;
				dnr = true;
			} else
				key = props[2];
		} else {
			String label = smileTheme.getLabel(); 
			key = TextUtils.isEmpty(label) ? smileCode : String.format("%s_%s", label, smileCode);
		}
			
	}
	
	private ProfileSession getProfile(){
		return profile;
	}
	
	/**
	 * Both listener setters return this, so they can be chained after the constructor.
	 */
	public SmileLinkSpan setClickListener(VocabLoadListener listener){
		this.clickListener = listener;
		return this;
	}
	
	public SmileLinkSpan setCallback(VocabChangeListener callback){
		this.callback = callback;
		return this;
	}
	
	public boolean isDnr(){
		return dnr;
	}
	
	public void setActionHandler(TranslationLoader actionHandler){
		this.actionHandler = actionHandler;
	}
	
	@Override
	public void onClick(View widget) {
		if (clickListener != null)
			clickListener.onVocabLoaded(this);
	}
	
	@Override
	public void reload() {
		if (callback != null)
			callback.onVocabChanged(this);
	}
	
	@Override
	public void addVocab(VocabItem vocab) {
		// DNR spans store only through the handler given to setActionHandler, and the item is
		// dropped if none was set. All other spans use the profile's concurrent translation
		// loader, so they need a profile.
		if (isDnr()){
			if (actionHandler != null)
				actionHandler.storeAndRefresh(this, vocab);
		} else {
			getProfile().getTranslationCache().getConcurrentLoader().storeAndRefresh(this, vocab);
		}	
	}

	@Override
	public String getImagePath() {
		return smileTheme.getName();
	}

	@Override
	public String getTitle() {
		return smileCode;
	}

	@Override
	public String getDescription() {
		return smileText;
	}
	
	@Override
	public void setTitle(String val) {
		smileText = val;
	}

	@Override
	public String getAudioPath() {
		// The composed key is used as the audio path.
		return key;
	}

	@Override
    public void updateDrawState(TextPaint ds) {
		ds.linkColor = smileTheme.getColor();
        super.updateDrawState(ds);
    }

	@Override
	public ContentFlag getCategory() {
		return smileTheme.getSource();
	}

}
