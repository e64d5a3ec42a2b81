/*
 * Keeps two JSON array files per signed-in user in the app's internal files directory: a log of
 * bug report records that only grows, and a set of upload records identified by their uploadFid.
 * Every operation reads the whole file, parses it, changes the array in memory and rewrites the
 * whole file, so no state is kept between calls. The file names carry the current UserManager id,
 * so a different user reads and writes different files. Most failures are printed and swallowed,
 * but readRecords passes a JSONException on to its caller.
 */
package com.soldetra.soldetra.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.ui.MyApplication;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileStore {
    /**
     * The instance is created on the first getInstance call, through class initialization.
     */
    private static class InstanceHolder {
        private static final JsonFileStore INSTANCE = new JsonFileStore();
    }

    public static JsonFileStore getInstance() {
        return JsonFileStore.InstanceHolder.INSTANCE;
    }

    private JsonFileStore() {
    }

    /**
     * Appends one object whose keys type, content, time and id take the values of type, info, date
     * and path. If the file content does not parse, readRecords throws and nothing is written.
     */
    public void appendRecord(int type, String info, long date, String path) {
        File file = getBugReportFile();
        if (file == null) {
            return;
        }
        try {
            JSONArray array = readRecords();
            JSONObject object = new JSONObject();
            object.put("type", type);
            object.put("content", info);
            object.put("time", date);
            object.put("id", path);
            array.put(object);
            writeJsonFile(array, file);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A file that is new, empty or unreadable parses as an empty array. Any other content that is
     * not a JSON array throws JSONException to the caller.
     */
    public JSONArray readRecords() throws JSONException {
        File file = getBugReportFile();
        if (file == null) {
            return new JSONArray();
        }

        String json = readFileText(file);
        if (TextUtils.isEmpty(json)) {
            json = "[]";
        }
        return new JSONArray(json);
    }

    /**
     * Rewrites the file without every entry whose uploadFid equals tag, keeping the other entries
     * in their order. An entry without uploadFid makes getString throw, and then nothing is
     * rewritten.
     */
    public void removeUploadRecord(String tag) {
        File file = getUploadFile();
        if (file == null) {
            return;
        }
        String json = readJsonOrEmpty(file);
        if (json == null) {
            return;
        }

        try {
            JSONArray array = new JSONArray(json);
            JSONArray temp = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                String fid = jsonObject.getString("uploadFid");
                if (tag.equals(fid)) {
                    continue;
                }
                temp.put(jsonObject);
            }
            writeJsonFile(temp, file);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works as an upsert keyed by tag: earlier entries with the same uploadFid are dropped and the
     * new one is appended last. Example: with entries for f1 and f2, saving f1 leaves f2 first and
     * the new f1 second.
     */
    public void saveUploadRecord(long fromUid, String filePath, String fileName, String tag, int csVer, String csData) {
        File file = getUploadFile();
        if (file == null) {
            return;
        }
        String json = readJsonOrEmpty(file);

        try {
            JSONObject obj = new JSONObject();
            obj.put("fileName", fileName);
            obj.put("filePath", filePath);
            obj.put("uploadFid", tag);
            obj.put("checkSum", csData);
            obj.put("csVersion", csVer);
            obj.put("fromUid", fromUid);
            JSONArray array = new JSONArray(json);

            JSONArray temp = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                String fid = jsonObject.getString("uploadFid");
                if (tag.equals(fid)) {
                    continue;
                }
                temp.put(jsonObject);
            }
            temp.put(obj);
            writeJsonFile(temp, file);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares filename against each entry's uploadFid, not its fileName key, and returns the
     * first match. No match, or a parse failure before a match is found, gives null.
     */
    public JSONObject findUploadRecord(String filename) {
        File file = getUploadFile();
        if (file == null) {
            return null;
        }
        String json = readJsonOrEmpty(file);
        if (json == null) {
            return null;
        }

        JSONObject result = null;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                String fname = jsonObject.getString("uploadFid");
                if (filename.equals(fname)) {
                    result = jsonObject;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * FileWriter truncates the file, so the array replaces the old content entirely. The writer is
     * closed even when writing fails, and the IOException goes to the caller.
     */
    private void writeJsonFile(JSONArray array, File file) throws IOException {
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(array.toString());
            writer.flush();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Reads the whole file in 1024-char chunks using the platform default charset, so 2500 chars
     * arrive as 1024, 1024 and 452. An IOException yields null, which callers treat like an empty
     * file.
     */
    private String readFileText(File file) {
        String result = null;
        FileReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            reader = new FileReader(file);
            char[] buf = new char[1024];
            int cursor;
            while ((cursor = reader.read(buf)) != -1) {
                builder.append(buf, 0, cursor);
            }
            result = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Turns null or empty text into "[]", so a freshly created file parses as an empty array. This
     * method never returns null.
     */
    private String readJsonOrEmpty(File file) {
        String json = readFileText(file);
        if (TextUtils.isEmpty(json)) {
            json = "[]";
        }
        return json;
    }

    /**
     * Creates the file empty when it does not exist. Null is returned only when createNewFile
     * returns false; an IOException there leaves made true, so the file is still returned.
     */
    private File getUploadFile() {
        File dir = getStorageDir();
        if (dir == null) {
            return null;
        }
        String filename = uploadTempFileName();
        File file = new File(dir, filename);
        boolean made = true;
        if (!file.exists()) {
            try {
                made = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!made) {
            return null;
        }
        return file;
    }

    /**
     * Follows the same creation rules as getUploadFile, for the bug report file.
     */
    private File getBugReportFile() {
        File dir = getStorageDir();
        if (dir == null) {
            return null;
        }
        String filename = bugReportFileName();
        File file = new File(dir, filename);
        boolean made = true;
        if (!file.exists()) {
            try {
                made = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!made) {
            return null;
        }
        return file;
    }

    /**
     * Returns null when the application context is not available, which turns every public method
     * into a no-op or an empty result.
     */
    private File getStorageDir() {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        return context.getFilesDir();
    }

    /**
     * User 42 gives upload_42_temp. The id is read on every call, so a change of signed-in user
     * switches files at once.
     */
    private String uploadTempFileName() {
        long id = UserManager.getInstance().getId();
        return "upload_" + id + "_temp";
    }

    /**
     * User 42 gives bug_report_42.
     */
    private String bugReportFileName() {
        long id = UserManager.getInstance().getId();
        return "bug_report_" + id;
    }
}
