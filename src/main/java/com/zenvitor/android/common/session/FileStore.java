package com.zenvitor.android.common.session;

import android.os.Environment;

import com.zenvitor.android.common.logging.AppLog;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class FileStore {

    private static final File dataDir = new File(Environment.getExternalStorageDirectory(), "data");
    private static final File counterFile;

    static {
        if (!dataDir.exists()) {
            try { dataDir.mkdirs(); } catch (Exception e) { AppLog.logError(e); }
        }
        counterFile = new File(dataDir, ".hp_cnt");
    }

    /**
     * Сохраним сессию на жесткий диск
     * @param session - информация о сессии
     * @throws Exception
     */
    public static synchronized void save(Session session) throws Exception {
        writeFile(session.toString());
    }

    /**
     * Загрузить сессию с жесткого диска
     * @return информация о сессии
     * @throws Exception
     */
    public static synchronized Session load() throws Exception {
        try {
            return new Session(readFile());
        } catch (Exception e) {
            deleteCounter();
            return new Session();
        }
    }

    /**
     * Удалить файл сессии
     * @throws Exception
     */
    private static boolean deleteCounter() throws Exception {
        if (!hasCounter())
            return true;
        return counterFile.delete();
    }

    /**
     * Проверить наличие файла сессии на жестком диске
     */
    public static boolean hasCounter() {
        return counterFile.exists();
    }

    /**
     * Записать в файл сессии данные
     * @param text - данные сессии
     * @throws Exception
     */
    private static void writeFile (String text) throws Exception {
        if (deleteCounter()) {
            if (!dataDir.exists())
                dataDir.mkdirs();
            FileUtils.writeStringToFile(counterFile, text);
        }
    }

    /**
     * Чтение данных из файла сессии
     * @return данные сессии
     * @throws Exception
     */
    private static synchronized String readFile() throws Exception {
        return FileUtils.readFileToString(counterFile);
    }
}
