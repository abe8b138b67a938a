/*
 * Stores sync command packets and applies them to local data. Outgoing packets for vocab groups,
 * content items and profiles are inserted through CommandDao and put on a static queue shared by
 * every instance; drainPending empties that queue for sending. Incoming packets go through
 * processBatch on one static background thread. It sorts them by msgId, inserts those not yet
 * stored, records the highest msgId, and sends each dtp group to its handler. The handlers load
 * data, send local broadcasts, or pass work to relation sync, and then mark the handled packets
 * with slot 1.
 */
package com.zenvitor.language.android.servers.web.notify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.android.common.content.vocab.VocabGroup;
import com.zenvitor.android.common.content.vocab.VocabItem;
import com.zenvitor.android.common.servers.packet.JsonPacket;
import com.zenvitor.android.common.servers.packet.PacketInfo;
import com.zenvitor.language.android.data_access_layer.tables.CommandDao;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.data_access_layer.phrases.VocabDao;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.relations.RelationSyncManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.servers.session.SessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class SyncManager {
	private final ProfileSession owner;
	/**
	 * Static, so every SyncManager instance adds to and drains the same queue.
	 */
	private static final Queue<JsonPacket> pending = new ConcurrentLinkedQueue<JsonPacket>();

	/**
	 * Pairs the locally cached vocab group (null when absent) with the packet that asked for it.
	 */
	private static class Pair2<T> {

		private final T key;

		private final PacketInfo value;

		Pair2(T key, PacketInfo value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * A single thread runs processCommands, updateSlotsAsync and refresh in submission order, so
	 * batches never overlap.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	public SyncManager(ProfileSession owner) {
		this.owner = owner;
	}

	private ProfileSession getOwner() {
		return owner;
	}

	private CommandDao getDao() {
		return getOwner().getDataAccess().getCommandDao();
	}

	public <T extends PacketInfo> void processCommands(final List<T> packets,
			final boolean warm, final Runnable callback) {
		// The callback runs even when processing throws, because the exception is caught before
		// it.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					processBatch(packets, warm);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
				if (callback != null)
					callback.run();
			}
		});
	}

	public List<JsonPacket> drainPending() {
		List<JsonPacket> result = new ArrayList<JsonPacket>();
		JsonPacket item;
		// Polls until the queue is empty; packets added while it drains may be included.
		while ((item = pending.poll()) != null)
			result.add(item);
		return result;
	}

	/**
	 * Drops the packets waiting to be sent (a session opened with no commands from the server).
	 * They stay stored; refresh processes the stored ones again.
	 */
	public void clear() {
		pending.clear();
	}

	public void restorePending(List<JsonPacket> packets) {
		if (packets == null || packets.size() == 0)
			return;
		pending.addAll(packets);
	}

	public void queueVocabGroups(List<VocabGroup> vocabs) {
		try {
			List<JsonPacket> packets = new ArrayList<JsonPacket>(
					vocabs.size());
			for (VocabGroup vocabGroup : vocabs) {
				try {
					JsonPacket packet = new JsonPacket();
					// dtp 4 is the type that processBatch routes to processVocabs; refId starts as
					// the group id.
					packet.setDtp(4)
							.setMemA(vocabGroup.getReferenceName())
							.setMemB("")
							.setCmd(1)
							.setVer(vocabGroup.getVersion())
							.setRefId(vocabGroup.getId()).setSlot(1);
					packets.add(packet);
				} catch (JSONException e) {
					AppLogger.logThrowable(e);
				}
			}
			// A packet whose build failed is skipped. If the insert throws, nothing from this call
			// is queued.
			getDao().insertAll((List) packets);
			for (JsonPacket packet : packets) {
				// After insertion, refId is replaced by the packet's own id.
				packet.setRefId(packet.getId());
			}
			pending.addAll(packets);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
	
	void queueContentItem(ContentItem item) {
		try {
			JsonPacket packet = new JsonPacket();
			// The content item's count is sent as the version.
			packet.setDtp(1).setMemA(item.getTitle()).setMemB("").setCmd(1).setVer(item.getCount())
					.setSlot(1);
			getDao().insert(packet);
			packet.setRefId(packet.getId());
			pending.add(packet);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	public <T extends ProfileDetails> void queueProfiles(Collection<T> profiles) {
		List<JsonPacket> packets = new ArrayList<JsonPacket>(profiles.size());
		for (T profile : profiles) {
			try {
				JsonPacket packet = new JsonPacket();
				packet.setDtp(5).setMemA(profile.getUserId()).setMemB("").setCmd(1)
						.setVer(profile.getVersion()).setSlot(1);
				packets.add(packet);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		// Nothing is inserted or queued when every packet failed to build or the collection was
		// empty.
		if (packets.size() > 0) {
			try {
				getDao().insertAll((List) packets);
				for (JsonPacket packet : packets) {
					packet.setRefId(packet.getId());
				}
				pending.addAll(packets);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
	}

	private static <T extends PacketInfo> void sortByTimestamp(List<T> packets) {
		Collections.sort(packets, new Comparator<T>() {
			@Override
			public int compare(T x, T y) {
				return Long.valueOf(x.getMsgId()).compareTo(
						Long.valueOf(y.getMsgId()));
			}
		});
	}
	
	private <T extends PacketInfo> void processBatch(final List<T> packets, boolean warm) {
		// Sorting by msgId makes packets apply in order: msgIds 7, 3, 9 become 3, 7, 9, and 9 is
		// saved as the last command.
		sortByTimestamp(packets);
		List<PacketInfo> insertList = new ArrayList<PacketInfo>(packets.size());
		long maxMsgId = 0L;
		for (T packet : packets) {
			// Packets with a positive id are already stored, so refresh can reprocess stored
			// packets without inserting them again.
			if (packet.getId() <= 0) {
				insertList.add(packet);
			}
			if (packet.getMsgId() > maxMsgId) {
				maxMsgId = packet.getMsgId();
			}
		}
		try {
			getDao().insertAll(insertList);
			AppPreferences cfg = getOwner().getPreferences();
			// Without preferences the batch stops after the insert, so no handler runs and no slot
			// changes.
			if (cfg == null)
				return;
			if (maxMsgId > 0L)
				cfg.setLastCommand(maxMsgId);
			List<PacketInfo> toSave = new ArrayList<PacketInfo>();
			SparseArray<List<PacketInfo>> grouped = groupByType(packets);
			int bucketCount = grouped.size();
			for (int idx = 0; idx < bucketCount; ++idx) {
				int bucketKey = grouped.keyAt(idx);
				List<PacketInfo> bucket = grouped.get(bucketKey);
				switch (bucketKey) {
					case 1:
						saveDirect(bucket);
						break;
					case 4:
						processVocabs(bucket);
						break;
					case 5:
					case 6:
						processProfiles(bucket);
						break;
					case 7:
						// Relation packets go to relation sync and are not passed to updateSlots
						// here.
						notifyRelations(bucket, warm);
						break;
					default:
						// Packet types with no handler are only marked with slot 1.
						toSave.addAll(bucket);
						break;
				}
			}
			if (toSave.size() > 0)
				updateSlots(toSave);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	private static <T extends PacketInfo> SparseArray<List<PacketInfo>> groupByType(
			List<T> packets) {
		// SparseArray keys are kept sorted, so groups are handled in ascending dtp order.
		SparseArray<List<PacketInfo>> map = new SparseArray<List<PacketInfo>>();
		for (T packet : packets) {
			List<PacketInfo> group = map.get(packet.getDtp());
			if (group == null) {
				group = new ArrayList<PacketInfo>();
				map.put(packet.getDtp(), group);
			}
			group.add(packet);
		}
		return map;
	}

	private <T extends PacketInfo> void processVocabs(List<T> packets) {
		List<PacketInfo> ready = new ArrayList<PacketInfo>();
		// This local map hides the static send queue of the same name.
		Map<String, Pair2<VocabGroup>> pending = new HashMap<String, Pair2<VocabGroup>>();
		VocabDao dao = getOwner().getDataAccess().getVocabDao();
		for (T item : packets) {
			VocabGroup cached = dao.findByRefName(item.getMemA());
			if (cached == null) {
				pending.put(item.getMemA(),
						new Pair2<VocabGroup>(null, item));
				continue;
			}
			// A cached group at the same or a newer version needs no fetch and is marked ready at
			// once.
			if (cached.getVersion() < item.getVer()) {
				pending.put(item.getMemA(), new Pair2<VocabGroup>(
						cached, item));
				continue;
			}
			ready.add(item);
		}
		if (pending.size() > 0) {
			// Missing and outdated groups are fetched together by reference name.
			List<VocabGroup> fetched = dao.fetchFromServer(pending
					.keySet());
			if (fetched != null && fetched.size() > 0) {
				for (VocabGroup group : fetched) {
					Pair2<VocabGroup> entry = pending.get(group
							.getReferenceName());
					// A returned group whose name was not requested is ignored; a requested name
					// that is not returned leaves its packet unmarked.
					if (entry == null)
						continue;
					try {
						// When an older group was cached, it is passed to insertVocab before the
						// new group is inserted.
						if (entry.key != null)
							dao.insertVocab(entry.key);
						dao.insert(group);
						List<VocabItem> items = group.getVocabs();
						if (items != null && items.size() > 0) {
							for (VocabItem item : items) {
								// Each vocab item is given the new group's id through setStatus
								// before the items are stored.
								item.setStatus(group.getId());
							}
							dao.insertVocabs(items);
						}
						ready.add(entry.value);
					} catch (Exception e) {
						AppLogger.logThrowable(e);
					}
				}
			}
		}
		updateSlots(ready);
	}

	private void updateSlots(Collection<PacketInfo> updates) {
		try {
			// Every packet is set to slot 1 before one bulk update; an empty or null collection
			// does nothing.
			if (updates != null && updates.size() > 0) {
				for (PacketInfo p : updates)
					p.setSlot(1);
				getDao().updateAll(updates);
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
	
	public void updateSlotsAsync(final Collection<PacketInfo> updates) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				updateSlots(updates);
			}
		});
	}

	private void saveDirect(Collection<PacketInfo> updates) {
		updateSlots(updates);
	}

	private boolean isOutdated(ProfileDetails profile, PacketInfo packet) {
		// dtp 6 packets are compared against the owner's account version rather than the cached
		// profile's.
		long localVersion = packet.getDtp() == 6
				? getOwner().getAccount().getAccountVersion()
				: profile.getVersion();
		return localVersion < packet.getVer();
	}

	private <T extends PacketInfo> void processProfiles(List<T> packets) {
		UserProfileCache cache = getOwner().getDataAccess().getProfileCache();
		List<PacketInfo> ready = new ArrayList<PacketInfo>(packets.size());
		List<PacketInfo> removeQueue = new ArrayList<PacketInfo>();
		Map<String, PacketInfo> loadQueue = new HashMap<String, PacketInfo>();
		for (T item : packets) {
			int cmd = item.getCmd();
			// cmd 1 asks for an update and cmd 2 for a removal; packets with any other cmd are
			// neither loaded nor marked.
			if (cmd == 1) {
				ProfileDetails cached = cache.getProfile(item.getMemA());
				// A cached profile that is already up to date needs no load.
				if (cached != null && !isOutdated(cached, item)) {
					ready.add(item);
					continue;
				}
				// A second update for the same user in one batch is marked ready at once, so each
				// user is loaded only once.
				if (loadQueue.containsKey(item.getMemA()))
					ready.add(item);
				else
					loadQueue.put(item.getMemA(), item);
				continue;
			}
			if (cmd == 2)
				removeQueue.add(item);
		}
		if (removeQueue.size() > 0) {
			try {
				cache.deleteProfiles(removeQueue);
				// Removals are marked only when the delete succeeds.
				ready.addAll(removeQueue);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		if (loadQueue.size() > 0) {
			try {
				List<String> ids = new ArrayList<String>(loadQueue.keySet());
				int batches = chunkCount(loadQueue.size());
				// Fewer than 100 ids load in one call; larger sets load in slices of 100, e.g. 250
				// ids load as 0–100, 100–200 and 200–250.
				if (ids.size() < 100){
					applyProfiles(loadQueue, ready, cache.getProfiles(ids));
				}else{
				    int fromIndex = 0;
					int toIndex = 0;
					for (int a = 0; a < batches; ++a) {
						toIndex += 100;
						if (toIndex > ids.size())
							toIndex = ids.size();
						applyProfiles(loadQueue, ready, cache.getProfiles(ids.subList(fromIndex, toIndex)));
						fromIndex = toIndex;
					}
				}
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		updateSlots(ready);
	}

	private void applyProfiles(Map<String, PacketInfo> targets, List<PacketInfo> ready, Map<String, ProfileDetails> fetched) {
		for (Map.Entry<String, PacketInfo> entry : targets.entrySet()) {
			ready.add(entry.getValue());
		}
		// ActionAccountUpdated is sent when the owner's own id is among the targets.
		PacketInfo selfRef = targets.get(getOwner().getUserId());
		if (selfRef != null) {
			Bundle args = new Bundle();
			args.putString("UserId",  getOwner().getUserId());
			sendBroadcast("ActionAccountUpdated",  args);
		}
		// ActionProfilesUpdated carries the ids that were actually fetched and is sent when other
		// users are involved.
		if (targets.size() > 1 || selfRef == null) {
			Bundle args = new Bundle();
			args.putStringArrayList("Users",  new ArrayList<String>(fetched.keySet()));
			sendBroadcast("ActionProfilesUpdated",  args);
		}
	}

	private int chunkCount(int total) {
		// Rounds up: 250 gives (250 + 99) / 100 = 3 batches.
		if (total <= 100)
			return 1;
		// round up so a partial last batch is loaded too
		return (total + 99) / 100;
	}

	private void notifyRelations(Collection<PacketInfo> packets,  boolean warm) {
		// With no program controller, no relation work is done and these packets keep their slot.
		if (ProgramAccess.getProgramController() == null)
			return;
		RelationSyncManager sync = getOwner().getRelationSync();
		if (sync == null)
			return;
		sync.queueServerItems(packets);
		// A warm batch asks relation sync to run at once; otherwise the items only wait in its
		// queue.
		if (warm)
			sync.syncPending();
	}

	private void sendBroadcast(String action, Bundle extras) {
		Intent intent = new Intent(action);
		intent.putExtras(extras);
		// Needs the program controller as context; the relation path checks for it before doing
		// work.
		LocalBroadcastManager.getInstance(ProgramAccess.getProgramController())
				.sendBroadcast( intent);
	}

	public void refresh() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<SessionInfo> storedPackets = getDao().loadAll();
					if (storedPackets != null && storedPackets.size() > 0) {
						// Stored packets are replayed as a cold batch, so relation sync only
						// queues them.
						processBatch(storedPackets, false);
					}
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
	}
}
