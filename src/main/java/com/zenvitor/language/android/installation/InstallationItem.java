/*
 * Holds the saved state of one content download and works out from it where a resumed download
 * should start. Progress codes map to InstallInfo states, and each change to progress or content
 * is pushed into the content's InstallationState. The metadata header, the parsed schemes and the
 * current stage together give the byte position that getStartPosition reports to a file request.
 * Scheme JSON is parsed lazily and cached until it is replaced, and file paths are built once from
 * the content title.
 */
package com.zenvitor.language.android.installation;

import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.android.common.installation.InstallInfo;
import com.zenvitor.android.common.installation.Installable;
import com.zenvitor.android.common.installation.InstallationScheme;
import com.zenvitor.android.common.installation.InstallationState;
import com.zenvitor.android.common.installation.MetadataHeader;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.language.android.entities.products.PackProduct;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallationItem implements Installable {
    private int id;
    private int progress;
    private volatile int status;
    private volatile int stage;
    private volatile int offset;
    private ContentItem content;
    private String schemesJson = "";
    private String token = "";
    private byte[] metadata = new byte[]{};
    private File targetFile;
    private File databaseFile;
	private File baseDir;
    private long totalSize;
    private List<InstallationScheme> schemes;
    private Future<?> future;
    private ProfileSession profile;

	public InstallationItem(File baseDir) {
		super();
		this.baseDir = baseDir;
	}

	/**
	 * Content is set before progress so that setProgress can mirror the new state into it.
	 */
	public InstallationItem(ProfileSession profile, ContentItem product, int status, File baseDir) {
		this(baseDir);
        this.profile = profile;
        setContent(product);
        setProgress(status);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int value) {
        id = value;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    /**
     * The new code is mirrored into the content's installation state; before any content is set,
     * only the field changes.
     */
    public void setProgress(int value) {
        progress = value;
        if (content != null) {
            InstallInfo state = getInstallationState();
            getContent().getInstallation().setState(state);
        }
    }

    @Override
    public byte[] getMetadata() {
        return metadata;
    }

    public void setMetadata(byte[] value) {
        metadata = value;
    }

    public InstallInfo getInstallationState() {
    	return stateFromCode(getProgress());
    }
    
    /**
     * Code 1 means installing, 3 paused, 5 or 6 waiting and 4 uninstalling; any other code, such
     * as 0 or 2, gives NONE.
     */
    private static InstallInfo stateFromCode(int progress) {
        switch (progress) {
            case 1:
                return InstallInfo.INSTALLATION;
            case 3:
                return InstallInfo.PAUSE;
            case 5: case 6:
                return InstallInfo.WAIT;
            case 4:
                return InstallInfo.UNINSTALLING;
            default:
                return InstallInfo.NONE;
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        status = value;
    }

    @Override
    public int getStage() {
        return stage;
    }

    public void setStage(int value) {
        stage = value;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    public void setOffset(int value) {
        offset = value;
    }

    @Override
    public String getContentDescription() {
        return content.toString();
    }

    public void loadContent(String contentJson) {
        try {
            JSONObject contentObj = new JSONObject(contentJson);
            setContent(new PackProduct(contentObj));
        } catch (JSONException ex) {
            AppLogger.logThrowable(ex);
        }
    }

    public ContentItem getContent() {
        return content;
    }

    /**
     * Needs a non-null item, because its installation is read at once; the item's timestamp
     * becomes the offset, truncated to int.
     */
    public void setContent(ContentItem value) {
        content = value;
        InstallationState result = content.getInstallation();
        result.setState(getInstallationState());
        result.setStatus(getStatus());
        setOffset((int)value.getTimestamp());
    }

    @Override
    public String getSchemesJson() {
        return schemesJson;
    }

    /**
     * Dropping the cached list makes getSchemes parse the new text on its next call.
     */
    public void setSchemesJson(String value) {
        schemesJson = value;
        schemes = null;
    }

    @Override
    public String getToken() {
       return token;
    }

    public void setToken(String value) {
        token = value;
    }

    public String getContentId() {
        return getContent().getTitle();
    }

    /**
     * The path is cached on first use, so a later change of content keeps the old path.
     */
    public File getTargetFile() {
        if (targetFile == null)
            targetFile = new File(baseDir, getContentId());
        return targetFile;
    }
    
    public File getDatabaseFile() {
    	if (databaseFile == null)
            databaseFile = new File(ProgramAccess.getProgramController().getDatabasePath(profile.getStorage().getDatabaseFolder().getPath()), getContentId());
    	return databaseFile;
    }

    /**
     * If there is saved status but the file is gone from disk, the saved progress is cleared so
     * the download starts over.
     */
    public void verifyFile() {
        if (getStatus() > 0) {
            if (!getTargetFile().exists())
                resetProgress();
        }
    }

    public Future<?> getFuture() {
        return future;
    }

    public void setFuture(Future<?> value) {
        future = value;
    }

    public void publishProgress() {
        getContent().getInstallation().updateProgress(statusForPublish(), offset);
    }

    /**
     * A state is applied only when one is pending; otherwise the installation is left as it is.
     */
    public void refreshState() {
        InstallationState installation = getContent().getInstallation();
        InstallInfo state = installation.getPendingState();
        if (state != null)
        	installation.applyState(state);
    }

    /**
     * Progress code 2 is published as status -1; every other code publishes the stored status.
     */
    private int statusForPublish() {
        if (getProgress() == 2)
            return -1;
        return status;
    }

    public List<InstallationScheme> getSchemes() {
        if (schemes == null)
            schemes = parseSchemes(getSchemesJson());
        return schemes;
    }

	
    /**
     * Unparsable text gives null, which computeDownloadedBytes treats as no schemes; the null is
     * not cached, so each later call parses again.
     */
    private static List<InstallationScheme> parseSchemes(String value) {
        final JSONArray jsonArr;
        try {
            jsonArr = new JSONArray(value);
            AppLogger.logInfoMessage("scheme is parsed");
        } catch (JSONException ex) {
            return null;
        }
        return JsonUtils.toList(jsonArr, InstallationScheme.CREATOR);
    }

    /**
     * Downloaded bytes of the compressed file, summed over the schemes up to the current stage.
     */
    public int computeDownloadedBytes() {
        // Sizes of the schemes at indexes 0 through the current stage are summed; for example,
        // stage 2 with sizes 100, 200 and 300 gives 600. A stage of 0 or below gives 0.
        int currentStage = getStage();
        if (currentStage <= 0)
            return 0;
        List<InstallationScheme> temSchemes = getSchemes(); 
        if (temSchemes == null || temSchemes.size() < currentStage)
        	return 0;
        
       int bytes = 0;
       for(int i = currentStage; i >= 0 ; i--)
    	   bytes += temSchemes.get(i).getSize();
        return bytes;
    }
    
    /**
     * Any other length, or no metadata at all, gives no header, and then getStartPosition returns
     * 0.
     */
    public MetadataHeader getMetadataHeader() {
        byte[] metadata = getMetadata();
        // A metadata header is 60 bytes long
        return metadata != null && metadata.length == 60
                ? new MetadataHeader(metadata)
                : null;
    }

    @Override
    public String getRemoteName() {
        return getContent().getContent();
    }

    /**
     * The resume point is the downloaded scheme bytes plus the header and index lengths from the
     * metadata; for example, 600 + 20 + 40 gives 660.
     */
    @Override
    public int getStartPosition() {
        MetadataHeader metadata = getMetadataHeader();
        return metadata == null
                ? 0
                :  computeDownloadedBytes() + metadata.headerLength + metadata.indexLength;
    }

	@Override
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long value) {
        totalSize = value;
    }

    /**
     * Status, stage and offset go back to zero and the token and schemes are emptied; the progress
     * code is left unchanged.
     */
    private void resetProgress() {
        setStatus(0);
        setStage(0);
        setOffset(0);
        setToken("");
        setSchemesJson("");
    }
}
