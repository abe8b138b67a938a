/*
 * Decides which chat service types an owner profile has and answers service queries for it. The
 * constructor picks one of three inner strategies from the owner's flags and user id, and every
 * public method delegates to that strategy. The primary, secondary and tertiary queries map to
 * types 0, 7 and 4. The strategies share the outer session's data access and the change listener,
 * and UserListStrategy reports types it newly finds in the owner's chat rooms through that
 * listener.
 */
package com.zenvitor.language.android.help_classes.services;

import android.os.Bundle;

import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.chat.conversation.MessageTypes;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.authorize.ProfileSnapshot;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ServiceHelper extends ServiceBase implements ServiceApi {

	public interface ChangeListener{
		void onChanged(int type);
	}
	
	private ChangeListener listener;
	private final BaseStrategy strategy;
	
	public ProfileDetails getOwnerDetails() {
		return strategy.getProfile();
	}
	
	@Override
	public ProfileDetails getProfileFor(int type){
		return strategy.getProfileFor(type);
	}
	
	public ServiceHelper(ProfileSession data, ChangeListener listener, String ownerID) {
		super(data);
		this.listener = listener;
		ProfileDetails owner = getProfile().getDataAccess().getProfileCache().getProfile(ownerID);
		// Owners with flag 64 get MultiStrategy when their id is a default code and ZeroStrategy
		// otherwise; all other owners get UserListStrategy. An exception from the MultiStrategy
		// constructor propagates out of this constructor.
		if(ProfileHelper.hasFlagsAs((HasProfileType) owner, 64))
			if(CodeSets.isDefaultCode(owner.getUserId()))
				strategy = new MultiStrategy(owner);
			else
				strategy = new ZeroStrategy(owner);
		else
			strategy = new UserListStrategy(owner);
	}

	@Override
	public void enable(int type) {
		strategy.enable(type);
	}

	@Override
	public boolean isPrimaryEnabled() {
		return strategy.isEnabled(0);
	}

	@Override
	public boolean isSecondaryEnabled() {
		return strategy.isEnabled(7);
	}

	@Override
	public boolean isTertiaryEnabled() {
		return strategy.isEnabled(4);
	}
	
	public boolean hasEnabledEntry() {
		return strategy.hasEntry();
	}

	@Override
	public boolean isAvailable() {
		return strategy.isFullyEnabled();
	}

	public void refresh() {
		strategy.refresh();
	}
	
	public List<ChatRoom> getEntries(){
		return strategy.getEntries();
	}
	
	public void refreshState(){
		strategy.refreshState();
	}
	
	public int[] getServiceTypes(){
		return strategy.getServiceTypes();
	}
	
	@Override
	public void onStateUpdate(String event, Bundle data) {
		strategy.onStateUpdate(event, data);
	}
	
	/**
	 * Holds a snapshot of the owner profile. The defaults report not fully enabled, no entry, null
	 * entries and all three service types, and leave refresh, enable and state updates as no-ops.
	 */
	private abstract class BaseStrategy{
		private ProfileSnapshot state;
		
		BaseStrategy(ProfileDetails owner){
			this.state = new ProfileSnapshot(owner);
		}
		
		protected ProfileDetails getProfile(){
			return state.getProfile();
		}
		
		protected ProfileDetails getProfileFor(int type){
			return getProfile();
		}
		
		protected int[] getServiceTypes(){
			return new int[]{0, 7, 4};
		}
		
		/**
		 * A stale snapshot is replaced by a new one of the same profile; an up-to-date snapshot is
		 * kept.
		 */
		public void refreshState(){ 
			if(!state.isUpToDate())
				state = new ProfileSnapshot(state.getProfile());
		}
		
		protected void refresh(){}
		
		protected void enable(int type){}
		
		protected abstract boolean isEnabled(int type);
		
		protected void onStateUpdate(String event, Bundle data) {}
		
		protected boolean isFullyEnabled(){ return false; }
		
		public boolean hasEntry(){ return false; }
		
		public List<ChatRoom> getEntries(){ return null; }
	}
	
	private class ZeroStrategy extends BaseStrategy{

		ZeroStrategy(ProfileDetails owner) {
			super(owner);
		}
		
		@Override
		protected boolean isEnabled(int type) {
			return type == 0;
		}
		
		@Override
		protected int[] getServiceTypes(){
			return new int[]{0};
		}
	}
	
	private class MultiStrategy extends BaseStrategy{

		private final Map<Integer, ProfileSnapshot> services = new HashMap<Integer, ProfileSnapshot>();
		
		MultiStrategy(ProfileDetails owner) {
			super(owner);
			// Without an account the loop is skipped and the map stays empty, which the size check
			// below turns into an exception. Children missing from the cache or matching none of
			// the three code tests are skipped, and a later code of the same type overwrites an
			// earlier one.
			if(ServiceHelper.this.getProfile().getAccount() != null)
				for(String code : CodeSets.getDefaultCodeList()){
					ProfileDetails child = ServiceHelper.this.getProfile().getDataAccess().getProfileCache().getProfile(code);
					if(child == null)
						continue;
					if(CodeSets.is2112Or10(child.getUserId()))
						services.put(0, new ProfileSnapshot(child));
					else if(CodeSets.is1007(child.getUserId()))
						services.put(7, new ProfileSnapshot(child));
					else if(CodeSets.is1234(child.getUserId()))
						services.put(4, new ProfileSnapshot(child));
				}
			// one profile is expected for each of the three service types
			if(services.size() != 3){
				// The message is the localized error text followed by the keys found, in keySet
				// order. For example, when only types 0 and 7 were found, it is the text plus " 0
				// 7".
				StringBuilder sb = new StringBuilder();
				sb.append(ProgramAccess.getString(R.string.service_unavailable_error_message));
				for(Integer id : services.keySet()){
					sb.append(" "); 
					sb.append(String.valueOf(id));
				}
				throw new RuntimeException(sb.toString());
			}
		}
		
		@Override
		protected ProfileDetails getProfileFor(int type) {
			// The type is normalized before lookup, and a type with no snapshot yields null.
			ProfileSnapshot sp = services.get(MessageTypes.normalizeCode(type));
			return sp != null ? sp.getProfile() : null;
		}
		
		@Override
		protected ProfileDetails getProfile() {
			// The owner details are looked up as type 7 through getProfileFor, so getOwnerDetails
			// returns that child's profile rather than the owner snapshot's.
			return ServiceHelper.this.getProfileFor(7);
		}
		
		@Override
		public void refreshState(){
			super.refreshState();
			// Putting a new value for an existing key does not change the HashMap's structure, so
			// this loop does not throw ConcurrentModificationException.
			for(Map.Entry<Integer, ProfileSnapshot> sp : services.entrySet())
				if(!sp.getValue().isUpToDate())
					services.put(sp.getKey(), new ProfileSnapshot(sp.getValue().getProfile()));
		}

		@Override
		protected boolean isEnabled(int type) {
			return true;
		}

		@Override
		protected boolean isFullyEnabled() {
			return true;
		}
	}
	
	private class UserListStrategy extends BaseStrategy{
		/**
		 * Lazily built set of chat room types for the owner's user id. enable and notifyListener
		 * only add to it, so a type stays enabled once seen. Building the set also fills confirmed
		 * from the first room whose settings yield a value.
		 */
		private HashSet<Integer> ids;
		private HashSet<Integer> getIds() {
			if (ids == null) {
				ids = new HashSet<Integer>();
				for (ChatRoom room : ServiceHelper.this.getProfile().getDataAccess().getChatRoomDao()
						.getByUids(java.util.Collections.singletonList(getProfile().getUserId()))) {
					if (confirmed == null)
						confirmed = readConfirmed(room);
					ids.add(room.getType());
				}
			}
			return ids;
		}
		
		UserListStrategy(ProfileDetails owner) {
			super(owner);
		}
		
		private Boolean confirmed;
		private Boolean readConfirmed(ChatRoom room){
			try{
				return room.getChatSettings().isEnabled();
			} catch (Exception e){
				AppLogger.logThrowable(e);
			}
			return null;
		}
		
		@Override
		protected void enable(int type) {
			getIds().add(type);
		}
		
		@Override
		protected boolean isEnabled(int type) {
			HashSet<Integer> ids = getIds();
			return ids.contains(type) || ids.contains(MessageTypes.normalizeCode(type));
		}
		
		private void notifyListener(){
			// Each room type not yet enabled is added before the listener receives its normalized
			// code, so several rooms of one type trigger one notification. Rooms are fetched from
			// the DAO anew on each call, unlike the cached set.
			for(ChatRoom chatRoom : getEntries())
				if(!isEnabled(chatRoom.getType())){
					enable(chatRoom.getType());
					if(listener != null)
						listener.onChanged(MessageTypes.normalizeCode(chatRoom.getType()));
				}
		}
		
		@Override
		protected void refresh(){
			super.refresh();
			notifyListener();
		}
		
		@Override
		protected void onStateUpdate(String event, Bundle data) {
			super.onStateUpdate(event, data);
			// The update is acted on only when its "UserId" string list contains the owner's user
			// id. A null bundle or a missing or empty list does nothing.
			if(data == null)
				return ;
			ArrayList<String> ids = data.getStringArrayList("UserId");
			if(ids != null && !ids.isEmpty() && (new HashSet<String>(ids)).contains(getProfile().getUserId()))
				notifyListener();		
		}
		
		@Override
		public List<ChatRoom> getEntries(){
			return ServiceHelper.this.getProfile().getDataAccess().getChatRoomDao()
					.getByUids(java.util.Collections.singletonList(getProfile().getUserId()));

		}
		
		@Override
		public boolean hasEntry(){
			// Once a room yields a non-null value, confirmed is cached and not read again. With no
			// such room it stays null, and false is returned.
			if(confirmed == null)
				for(ChatRoom chatRoom : getEntries()){
					confirmed = readConfirmed(chatRoom); 
					if(confirmed != null)
						break;
				}
			return confirmed != null ? confirmed : false;
		}
	}
}
