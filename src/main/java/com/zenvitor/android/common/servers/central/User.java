/*
 * User profile value object that can be written to and rebuilt from an Android Parcel, and that
 * hands out its display name through the Supplier get method. Both Parcel directions go through
 * the getters and setters, so the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The string setters for images, bio and contact data ignore null or
 * empty input and keep the previous value, which starts as an empty string, while name and token
 * take whatever is given.
 */
package com.zenvitor.android.common.servers.central;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenvitor.android.common.dao.Identifiable;
import com.zenvitor.android.common.dao.Supplier;

@SuppressWarnings("unchecked")
public class User implements Identifiable, Supplier, IUser {
	private int id;
	private String name;
	private int type;
	/**
	 * Image fields start as empty strings rather than null, and since their setters skip empty
	 * input they never go back to empty once set.
	 */
	private volatile String photo = "";
	private volatile String avatar = "";
	private volatile String cover = "";
	private volatile String banner = "";
	private volatile String background = "";
	private volatile int rank = 0;
	private volatile int score = 0;
	private volatile int count = 0;
	private int age = 0;
	private String bio = "";
	private volatile int rating = 0;
	private volatile int tier = 0;
	private String phone = "";
	private String email = "";
	private String city = "";
	private String country = "";
	private String token = "";

	/**
	 * Returns getDisplayName, which is just getName, so a user whose name was never set gives
	 * null.
	 */
	@Override
	public Object get() {
		return getDisplayName();
	}

	public User() {

	}

	// ///////////////////////////////////////////////////////////
	// ////////// implementa Parcelable (inicio)/////////////
	// ///////////////////////////////////////////////////////////
	private User(Parcel source) {
		// Same order as writeToParcel: id, name, type, photo, cover, avatar, banner, rank,
		// background, score, bio, age, count, rating, country, phone, city, email, tier, token.
		// Changing one side alone shifts every later field, e.g. cover would receive avatar's
		// string. Strings pass through the setters, so an empty string in the Parcel leaves the ""
		// default in place.
		setId(source.readInt());
		setName(source.readString());
		setType(source.readInt());
		setPhoto(source.readString());
		setCover(source.readString());
		setAvatar(source.readString());
		setBanner(source.readString());
		setRank(source.readInt());
		setBackground(source.readString());
		setScore(source.readInt());
		setBio(source.readString());
		setAge(source.readInt());
		setCount(source.readInt());
		setRating(source.readInt());
		setCountry(source.readString());
		setPhone(source.readString());
		setCity(source.readString());
		setEmail(source.readString());
		setTier(source.readInt());
		setToken(source.readString());
	}

	/**
	 * Creator required by Parcelable: createFromParcel delegates to the private Parcel
	 * constructor, and newArray allocates an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};

	@Override
	public int describeContents() {
		// Only ints and strings are written, with no file descriptors, so no content flags are
		// reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getId());
		dest.writeString(getName());
		dest.writeInt(getType());
		dest.writeString(getPhoto());
		dest.writeString(getCover());
		dest.writeString(getAvatar());
		dest.writeString(getBanner());
		dest.writeInt(getRank());
		dest.writeString(getBackground());
		dest.writeInt(getScore());
		dest.writeString(getBio());
		dest.writeInt(getAge());
		dest.writeInt(getCount());
		dest.writeInt(getRating());
		dest.writeString(getCountry());
		dest.writeString(getPhone());
		dest.writeString(getCity());
		dest.writeString(getEmail());
		dest.writeInt(getTier());
		dest.writeString(getToken());
	}

	// ///////////////////////////////////////////////////////////
	// ////////// implementa Parcelable (fim)////////////////
	// ///////////////////////////////////////////////////////////

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDisplayName() {
		return getName();
	};

	public String getPhoto() {
		return photo;
	}

	/**
	 * Null or empty input is ignored, so a User filled from a partial source keeps its earlier
	 * photo instead of being blanked; avatar, cover, banner, background and bio follow the same
	 * rule.
	 */
	public void setPhoto(String photo) {
		if (TextUtils.isEmpty(photo))
			return;
		this.photo = photo;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		if (TextUtils.isEmpty(avatar))
			return;
		this.avatar = avatar;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		if (TextUtils.isEmpty(cover))
			return;
		this.cover = cover;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		if (TextUtils.isEmpty(banner))
			return;
		this.banner = banner;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		if (TextUtils.isEmpty(background))
			return;
		this.background = background;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		if (TextUtils.isEmpty(bio))
			return;
		this.bio = bio;
	}

	/**
	 * Contact fields are read and written under the object's lock, whereas the image and counter
	 * fields are plain volatile fields without locking.
	 */
	public synchronized String getPhone() {
		return phone;
	}

	public synchronized void setPhone(String phone) {
		if (TextUtils.isEmpty(phone))
			return;
		this.phone = phone;
	}

	public synchronized String getEmail() {
		return email;
	}

	public synchronized void setEmail(String email) {
		if (TextUtils.isEmpty(email))
			return;
		this.email = email;
	}

	public synchronized String getCity() {
		return city;
	}

	public synchronized void setCity(String city) {
		if (TextUtils.isEmpty(city))
			return;
		this.city = city;
	}

	public synchronized String getCountry() {
		return country;
	}

	public synchronized void setCountry(String country) {
		if (TextUtils.isEmpty(country))
			return;
		this.country = country;
	}

	public int getRating() {
		return rating;
	}

	/**
	 * The write takes the object lock while getRating reads the volatile field without it; tier
	 * works the same way.
	 */
	public synchronized void setRating(int rating) {
		this.rating = rating;
	}

	public int getTier() {
		return tier;
	}

	public synchronized void setTier(int tier) {
		this.tier = tier;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Unlike the other string setters there is no empty check, so null or "" replace the current
	 * token.
	 */
	public synchronized void setToken(String token) {
		this.token = token;
	}
}
