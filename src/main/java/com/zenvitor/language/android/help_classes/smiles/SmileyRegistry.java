/*
 * Holds one fixed table of Smile entries in a single eagerly built instance and answers lookups by
 * smiley code or by alias. When nothing matches, lookups fall back to the input string or to a
 * caller-given default. The constructor fills the list and then indexes it into two maps, and
 * every lookup reads only those maps. getDrawable caches one Drawable per code and pixel size
 * behind soft references and reloads when the collector has cleared one; createSpan loads its
 * drawable through the Smile itself instead of that cache.
 */
package com.zenvitor.language.android.help_classes.smiles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.zenvitor.android.common.help_classes.spans.EmojiSpan;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileyRegistry {

	/**
	 * Created during class initialisation, so the table is built the first time the class is used;
	 * createSpan reads whichever instance this field holds when it is called.
	 */
	public static SmileyRegistry INSTANCE = new SmileyRegistry();
	/**
	 * Entries in insertion order. The lookup maps are filled once from this list in the
	 * constructor, so entries added to it later are not found by the id or alias methods.
	 */
	public final List<Smile> smileys = new ArrayList<Smile>();
	/**
	 * Two-level cache from smiley code, then pixel size, to a soft reference that the garbage
	 * collector may clear under memory pressure, in which case getDrawable loads the image again.
	 */
	public Map<String, Map<Integer, SoftReference<Drawable>>> drawableCache = new HashMap<String, Map<Integer, SoftReference<Drawable>>>();

	/**
	 * Keyed by each Smile's code field; used by every id-based lookup.
	 */
	private final Map<String, Smile> smileysById = new HashMap<String, Smile>();
	/**
	 * Keyed by each alias string exactly as written, with spaces and case included, so ":S" and
	 * ":s" lead to two different entries.
	 */
	private final Map<String, Smile> smileysByCode = new HashMap<String, Smile>();
	/**
	 * Fallback entry that is never added to smileys or to the maps. It can be passed to
	 * getCodeForId or getSmileyOrDefault, whose parameter of the same name shadows this field.
	 */
	public final Smile unknownSmiley = new Smile("", R.drawable.ic_smiley_unknown, "ic_smiley_unknown", -1, "[unknown]");

	/**
	 * Instance field initialisers run before this body, so the list and maps already exist when
	 * loadSmileys fills them.
	 */
	private SmileyRegistry() {
		loadSmileys();
	}

	/**
	 * Registers the built-in entries in a fixed order, which is the order smileys iterates in,
	 * then builds both lookup maps from the list.
	 */
	private void loadSmileys() {
		smileys.add(new Smile("<s#001>", R.drawable.ic_smiley_smile, "ic_smiley_smile", 0x1F603, "(happy)", "(smile)",
				":)", ":-)"));
		smileys.add(new Smile("<s#002>", R.drawable.ic_smiley_grin, "ic_smiley_grin", 0x1F600, "(grin)", ":D", ":-D"));
		smileys.add(new Smile("<s#003>", R.drawable.ic_smiley_wink, "ic_smiley_wink", 0x1F609, "(wink)", ";)", ";-)"));
		smileys.add(new Smile("<s#004>", R.drawable.ic_smiley_laugh, "ic_smiley_laugh", 0x1F606, "(lol)", "(laugh)", ":))"));
		smileys.add(new Smile("<s#006>", R.drawable.ic_smiley_straight_face, "ic_smiley_straight_face", 0x1F615, "(confused)", "(unsure)",
				":-/", ": /"));
		smileys.add(new Smile("<s#005>", R.drawable.ic_smiley_hold_laughter, "ic_smiley_hold_laughter", 0x1F604, "(chuckle)", "(giggle)",
				";))"));
		smileys.add(new Smile("<s#007>", R.drawable.ic_smiley_sad, "ic_smiley_sad", 0x1F62D, "(sad)", ":(", ":-("));
		smileys.add(new Smile("<s#008>", R.drawable.ic_smiley_angry, "ic_smiley_angry", 0x1F621, "(angry)", "X("));
		smileys.add(new Smile("<s#009>", R.drawable.ic_smiley_shy, "ic_smiley_shy", 0x1F60A, "(shy)", ":\">"));
		smileys.add(new Smile("<s#010>", R.drawable.ic_smiley_tongue_out, "ic_smiley_tongue_out", 0x1F61C, "(tongue)", ":P",
				":-P", ":p", ":-p"));
		smileys.add(new Smile("<s#011>", R.drawable.ic_smiley_clap, "ic_smiley_clap", 0x1F44F, "(clap)", "=D>"));
		smileys.add(new Smile("<s#059>", R.drawable.ic_smiley_tears_of_laughter, "ic_smiley_tears_of_laughter", 0x1F602, "(funny tears)"));
		smileys.add(new Smile("<s#070>", R.drawable.ic_smiley_nervous, "ic_smiley_nervous", 0x1F613, "(nervous)"));
		smileys.add(new Smile("<s#012>", R.drawable.ic_smiley_scared, "ic_smiley_scared", 0x1F630, "(scared)", ":=S", ":S"));
		smileys.add(new Smile("<s#032>", R.drawable.ic_smiley_sobbing, "ic_smiley_sobbing", 0x1F623, "(sob)"));
		smileys.add(new Smile("<s#014>", R.drawable.ic_smiley_cry, "ic_smiley_cry", 0x1F616, "(cry)", ";(", ";-(", ";_(", ";'("));
		smileys.add(new Smile("<s#019>", R.drawable.ic_smiley_puzzled, "ic_smiley_puzzled", 0x2753, "(puzzled)", "(?)", "#-o"));
		smileys.add(new Smile("<s#021>", R.drawable.ic_smiley_wave, "ic_smiley_wave", 0x1F44B, "(hi)", "(bye)", "(wave)", ":-h"));
		smileys.add(new Smile("<s#022>", R.drawable.ic_smiley_hand_up, "ic_smiley_hand_up", 0x270B, "(me)"));
		smileys.add(new Smile("<s#073>", R.drawable.ic_smiley_evil_grin, "ic_smiley_evil_grin", -1, "(evil grin)"));
		smileys.add(new Smile("<s#084>", R.drawable.ic_smiley_blushing, "ic_smiley_blushing", 0x1F60A, "(blush)"));
		smileys.add(new Smile("<s#025>", R.drawable.ic_smiley_hug, "ic_smiley_hug", -1, "(hug)", ">:D<"));
		// The alias " :3 " keeps its surrounding spaces, so getSmileyId(":3") without them does
		// not find this entry.
		smileys.add(new Smile("<s#028>", R.drawable.ic_smiley_puppy_eye_please, "ic_smiley_puppy_eye_please", 0x1F64F, "(please)", " :3 "));
		smileys.add(new Smile("<s#013>", R.drawable.ic_smiley_shocked, "ic_smiley_shocked", 0x1F631, "(shocked)", ":O", "O_O"));
		smileys.add(new Smile("<s#085>", R.drawable.ic_smiley_im_not_worthy, "ic_smiley_im_not_worthy", -1, "(not worthy)"));
		smileys.add(new Smile("<s#068>", R.drawable.ic_smiley_nosebleed, "ic_smiley_nosebleed", -1, "(nose bleed)"));
		smileys.add(new Smile("<s#026>", R.drawable.ic_smiley_love, "ic_smiley_love", 0x1F60D, "(love)", ":x"));
		smileys.add(new Smile("<s#020>", R.drawable.ic_smiley_kiss, "ic_smiley_kiss", 0x1F618, "(kiss)", "(xo)", ":*"));
		smileys.add(new Smile("<s#027>", R.drawable.ic_smiley_shades, "ic_smiley_shades", 0x1F60E, "(shades)", "(sunglasses)", "B-)"));
		smileys.add(new Smile("<s#066>", R.drawable.ic_smiley_fear, "ic_smiley_fear", 0x1F621, "(terror)"));
		smileys.add(new Smile("<s#079>", R.drawable.ic_smiley_umm, "ic_smiley_umm", -1, "(ummm)"));
		smileys.add(new Smile("<s#060>", R.drawable.ic_smiley_think, "ic_smiley_think", -1, "(thinking)"));
		smileys.add(new Smile("<s#077>", R.drawable.ic_smiley_evil_stare, "ic_smiley_evil_stare", -1, "(evil stare)"));
		smileys.add(new Smile("<s#063>", R.drawable.ic_smiley_lecture, "ic_smiley_lecture", -1, "(no-no)"));
		smileys.add(new Smile("<s#017>", R.drawable.ic_smiley_shake_head, "ic_smiley_shake_head", 0x1F612, "(wasntme)", "(wm)", "^#(^"));
		smileys.add(new Smile("<s#018>", R.drawable.ic_smiley_judging, "ic_smiley_judging", 0x1F615, "(judging)", ":|", "o.O", "@_@"));
		smileys.add(new Smile("<s#083>", R.drawable.ic_smiley_no_idea, "ic_smiley_no_idea", -1, "(no idea)"));
		smileys.add(new Smile("<s#023>", R.drawable.ic_smiley_sleepy, "ic_smiley_sleepy", 0x1F611, "(snooze)", "|-)", "|=)"));
		smileys.add(new Smile("<s#024>", R.drawable.ic_smiley_sleep, "ic_smiley_sleep", 0x1F634, "(zz)", "(sleep)"));
		smileys.add(new Smile("<s#078>", R.drawable.ic_smiley_dizzy, "ic_smiley_dizzy", 0x1F635, "(dizzy)"));
		smileys.add(new Smile("<s#081>", R.drawable.ic_smiley_mad, "ic_smiley_mad", 0x1F621, "(mad)"));
		smileys.add(new Smile("<s#016>", R.drawable.ic_smiley_snort, "ic_smiley_snort", 0x1F624, "(snort)"));
		smileys.add(new Smile("<s#074>", R.drawable.ic_smiley_shout, "ic_smiley_shout", -1, "(scold)"));
		smileys.add(new Smile("<s#061>", R.drawable.ic_smiley_tantrum, "ic_smiley_tantrum", 0x1F62B, "(tantrum)"));
		smileys.add(new Smile("<s#029>", R.drawable.ic_smiley_fight, "ic_smiley_fight", 0x1F620, "(fight)", ">:(", "X-("));
		smileys.add(new Smile("<s#065>", R.drawable.ic_smiley_hit, "ic_smiley_hit", -1, "(get hit)"));
		smileys.add(new Smile("<s#082>", R.drawable.ic_smiley_snub, "ic_smiley_snub", -1, "(snub)"));
		smileys.add(new Smile("<s#064>", R.drawable.ic_smiley_nauseous, "ic_smiley_nauseous", -1, "(nauseous)"));
		smileys.add(new Smile("<s#033>", R.drawable.ic_smiley_vomit, "ic_smiley_vomit", 0x1F637, "(puke)", ":&", ":-&"));
		smileys.add(new Smile("<s#030>", R.drawable.ic_smiley_quiet, "ic_smiley_quiet", 0x1F636, "(quiet)", ":-$"));
		smileys.add(new Smile("<s#031>", R.drawable.ic_smiley_whistling, "ic_smiley_whistling", 0x1F61A, "(whistle)", ":-\"", ":\""));
		smileys.add(new Smile("<s#058>", R.drawable.ic_smiley_devil, "ic_smiley_devil", 0x1F608, "(devil)"));
		smileys.add(new Smile("<s#069>", R.drawable.ic_smiley_sick, "ic_smiley_sick", 0x1F637, "(sick)"));
		smileys.add(new Smile("<s#075>", R.drawable.ic_smiley_pick_nose, "ic_smiley_pick_nose", 0x1F443, "(pick nose)"));
		smileys.add(new Smile("<s#015>", R.drawable.ic_smiley_worried, "ic_smiley_worried", 0x1F613, "(worried)", ":-s", ":s"));
		smileys.add(new Smile("<s#034>", R.drawable.ic_smiley_thumbs_up, "ic_smiley_thumbs_up", 0x1F44D, "(Y)", "(y)"));
		smileys.add(new Smile("<s#036>", R.drawable.ic_smiley_2_thumbs_up, "ic_smiley_2_thumbs_up", -1, "(YY)", "(yy)"));
		smileys.add(new Smile("<s#035>", R.drawable.ic_smiley_thumbs_down, "ic_smiley_thumbs_down", 0x1F44E, "(N)", "(n)"));
		smileys.add(new Smile("<s#037>", R.drawable.ic_smiley_hand_shake, "ic_smiley_hand_shake", -1, "(handshake)"));
		smileys.add(new Smile("<s#038>", R.drawable.ic_smiley_okay, "ic_smiley_okay", 0x1F44C, "(ok)"));
		smileys.add(new Smile("<s#039>", R.drawable.ic_smiley_peace, "ic_smiley_peace", 0x270C, "(peace)", ">-"));
		smileys.add(new Smile("<s#040>", R.drawable.ic_smiley_cross_fingers, "ic_smiley_cross_fingers", -1, "(cross)", "(yn)"));
		smileys.add(new Smile("<s#041>", R.drawable.ic_smiley_pray, "ic_smiley_pray", 0x1F64F, "(pray)", "[-O<"));
		smileys.add(new Smile("<s#042>", R.drawable.ic_smiley_hi_5, "ic_smiley_hi_5", 0x270B, "(hi5)"));
		smileys.add(new Smile("<s#043>", R.drawable.ic_smiley_greet, "ic_smiley_greet", -1, "(greet)"));
		smileys.add(new Smile("<s#046>", R.drawable.ic_smiley_pinky, "ic_smiley_pinky", -1, "(promise)", "(pinky)"));
		smileys.add(new Smile("<s#045>", R.drawable.ic_smiley_pinky_swear, "ic_smiley_pinky_swear", -1, "(swear)"));
		smileys.add(new Smile("<s#047>", R.drawable.ic_smiley_punch, "ic_smiley_punch", 0x1F44A, "(punch)"));
		smileys.add(new Smile("<s#067>", R.drawable.ic_smiley_idea, "ic_smiley_idea", 0x261D, "(idea)"));
		smileys.add(new Smile("<s#044>", R.drawable.ic_smiley_come, "ic_smiley_come", -1, "(come)"));
		smileys.add(new Smile("<s#072>", R.drawable.ic_smiley_muscle, "ic_smiley_muscle", 0x1F4AA, "(strong)"));
		// " <3 " likewise keeps its spaces as part of the key.
		smileys.add(new Smile("<s#048>", R.drawable.ic_smiley_heart, "ic_smiley_heart", 0x2764, "(heart)", "(L)", " <3 "));
		smileys.add(new Smile("<s#071>", R.drawable.ic_smiley_brokenheart, "ic_smiley_brokenheart", 0x1F494, "(heartbreak)"));
		smileys.add(new Smile("<s#049>", R.drawable.ic_smiley_rose, "ic_smiley_rose", 0x1F339, "(rose)", "@};-", "@>-"));
		smileys.add(new Smile("<s#050>", R.drawable.ic_smiley_lips, "ic_smiley_lips", 0x1F444, "(lips)"));
		smileys.add(new Smile("<s#051>", R.drawable.ic_smiley_lipstick_mark, "ic_smiley_lipstick_mark", 0x1F48B, "(lipstickmark)"));
		smileys.add(new Smile("<s#052>", R.drawable.ic_smiley_lipstick, "ic_smiley_lipstick", 0x1F484, "(lipstick)"));
		smileys.add(new Smile("<s#062>", R.drawable.ic_smiley_cheers, "ic_smiley_cheers", 0x1F37B, "(cheers)"));
		smileys.add(new Smile("<s#053>", R.drawable.ic_smiley_coffee, "ic_smiley_coffee", 0x1F375, "(coffee)", "(c)", "(C)", "~0)"));
		smileys.add(new Smile("<s#054>", R.drawable.ic_smiley_party, "ic_smiley_party", 0x1F389, "(party)", "<:-P"));
		smileys.add(new Smile("<s#055>", R.drawable.ic_smiley_cake, "ic_smiley_cake", 0x1F370, "(cake)"));
		smileys.add(new Smile("<s#056>", R.drawable.ic_smiley_money, "ic_smiley_money", 0x1F4B0, "(money)", "($)", "($$)"));
		smileys.add(new Smile("<s#057>", R.drawable.ic_smiley_gift, "ic_smiley_gift", 0x1F381, "(gift)"));
		smileys.add(new Smile("<s#076>", R.drawable.ic_smiley_night, "ic_smiley_night", 0x1F303, "(night)"));
		smileys.add(new Smile("<s#080>", R.drawable.ic_smiley_poop, "ic_smiley_poop", -1, "(poop)"));
		
		//populate maps for fast access
		for(Smile smiley : smileys){
			// A later entry with the same code or alias overwrites the earlier mapping, while the
			// list keeps both.
			smileysById.put(smiley.code, smiley);
			for(String code : smiley.aliases)
				smileysByCode.put(code, smiley);
		}
	}

	/**
	 * Returns a Drawable with bounds 0,0,size,size for the smiley, reusing the cached one for that
	 * code and size while its soft reference still holds. A code seen for the first time gets an
	 * empty per-size map first, so the lookup below never reads from a null map.
	 */
	public Drawable getDrawable(Context context, Smile smiley, int size) {
		Map<Integer, SoftReference<Drawable>> drawableCacheBySize;
		String code = smiley.code;
		drawableCacheBySize = drawableCache.get(code);
		if (drawableCacheBySize == null) {
			drawableCacheBySize = new HashMap<Integer, SoftReference<Drawable>>();
			drawableCache.put(code, drawableCacheBySize);
		}
		// A missing entry and a cleared reference both fall through to a fresh load. For example,
		// asking for size 48 when only 32 is cached loads a new drawable and stores it next to the
		// 32 one.
		SoftReference<Drawable> reference = drawableCacheBySize.get(size);
		if (reference != null) {
			Drawable d = reference.get();
			if (d != null) {
				return d;
			}
		}
		// smiley.category is passed as the drawable resource id; the new reference replaces any
		// cleared one for this size.
		Drawable drawable = loadDrawable(context, smiley.category, size);
		drawableCacheBySize.put(size, new SoftReference<Drawable>(drawable));
		return drawable;
	}

	/**
	 * Fetches the drawable by resource id through ProgramAccess and sets its bounds to a
	 * size-by-size square at the origin.
	 */
	private Drawable loadDrawable(Context context, int resid, int size) {
		Drawable drawable = ProgramAccess.getDrawable(resid);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}

	/**
	 * Maps an alias to its smiley's code; a string not registered as an alias comes back
	 * unchanged.
	 */
	public String getSmileyId(String code) {
		String smileyId = code;
		Smile smiley = smileysByCode.get(code);
		if (smiley != null)
			smileyId = smiley.code;
		return smileyId;
	}
	
	/**
	 * Maps a code to the first alias of its smiley. An unknown code gives the first alias of the
	 * supplied fallback, or the code itself when the fallback is null; the parameter is used here,
	 * not the unknownSmiley field.
	 */
	public String getCodeForId(String smileyId, Smile unknownSmiley) {
		String code = smileyId;
		Smile smile = smileysById.get(smileyId);
		if (smile == null){
			if ( unknownSmiley!= null)
				code = unknownSmiley.aliases[0];
		}else
			code = smile.aliases[0];
		return code;
	}
	
	/**
	 * Returns the smiley's displayText, or the given id unchanged when no smiley has that code.
	 */
	public String getDescription(String smileyId){
		String description = smileyId;
		Smile smile = smileysById.get(smileyId);
		if (smile != null)
			description = smile.displayText;
		return description;		
	}
	
	/**
	 * Returns null, not the unknownSmiley field, when the code is not registered.
	 */
	public Smile getSmileyById(String smileyId){
		return getSmileyOrDefault(smileyId, null);
	}
	
	/**
	 * Returns the registered smiley for the code, or else the given fallback, which may itself be
	 * null.
	 */
	public Smile getSmileyOrDefault(String smileyId, Smile unknownSmiley){
		Smile smile = smileysById.get(smileyId);
		if (smile == null)
			smile = unknownSmiley;
		return smile;		
	}
	
	/**
	 * Builds an EmojiSpan for a registered code using the context from ProgramAccess, or returns
	 * null for an unknown code. The drawable comes from Smile.loadDrawable, so it neither reads
	 * nor fills drawableCache.
	 */
	public static ImageSpan createSpan(String smileyId, int size){
		Smile sm = INSTANCE.getSmileyById(smileyId);
		if (sm != null){
			Drawable d = sm.loadDrawable(ProgramAccess.getContext(), size);
			return new EmojiSpan(d);
		}
		return null;
	}
}
