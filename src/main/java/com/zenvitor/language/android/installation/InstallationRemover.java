package com.zenvitor.language.android.installation;

import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.language.android.data_access_layer.tables.ProductsDao;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Removes every record tied to one installation id from the word, preset, folder proxy, game proxy and
 * proxy overrider stores.
 */
public class InstallationRemover {
    private final ContentItem installation;

    public InstallationRemover(ContentItem installation) {
        this.installation = installation;
    }

    public boolean remove(ProfileSession context) {
        ProductsDao productsDao = context.getRepositories().getProductsDao();
        try {
            int id = installation.getId();
            context.getRepositories().getWordDao().deleteById(id);
            context.getRepositories().getPresetTable().deleteById(id);
            context.getRepositories().getProxyFolderDao().deleteById(id);
            context.getRepositories().getGameProxyDao().deleteById(id);
            context.getRepositories().getProxyOverriderTable().deleteById(id);
            // The product is saved only after all deletes. On any failure the error is logged and
            // false is returned, while the earlier deletes stay done.
            productsDao.save(installation);
            return true;
        } catch (Exception e) {
            AppLogger.logError(e);
            return false;
        }
    }

    /**
     * A null dir is ignored and a file or folder that can't be deleted is left as it is
     * (FileUtils.deleteQuietly throws nothing), so callers always continue.
     */
    public static void deleteFileQuietly(File dir) {
        FileUtils.deleteQuietly(dir);
    }
}
