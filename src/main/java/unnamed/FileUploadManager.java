/*
 * Scans the ZIP_CONTENT folder, decides for each file whether it may be uploaded now, and hands
 * the chosen files to a FileUploader ordered by priority. startUpload checks connectivity and then
 * calls uploadFiles. Under this manager's lock, uploadFiles filters each name through
 * shouldUpload, which weighs problematic names, missing or empty files, the file's UploadPolicy
 * and the network type. It leaves out names already tagged on the file-upload request and logs how
 * many files were found. When the uploader reports completion, finishUpload lets the application
 * handle uploaded trips if a trip-info file was seen, then calls onFinished. Every early exit from
 * startUpload or uploadFiles also calls onFinished when a listener is set.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DrivingFileManager.DrivingFileType;
import unnamed.FileStorage.StorageFolder;
import unnamed.PingManager.EventType;
import unnamed.UploadPolicy.UploadAction;

import static unnamed.DrivingFileManager.DrivingFileType.APPS_INFO;
import static unnamed.DrivingFileManager.DrivingFileType.CPU_FREQ;
import static unnamed.DrivingFileManager.DrivingFileType.CRASH;
import static unnamed.DrivingFileManager.DrivingFileType.DRV_PASS;
import static unnamed.DrivingFileManager.DrivingFileType.HF;
import static unnamed.DrivingFileManager.DrivingFileType.PING;
import static unnamed.DrivingFileManager.DrivingFileType.RESEARCH;

public class FileUploadManager {
    public final Context context;
    public final boolean forceUpload;
    /**
     * Held for the whole body of uploadFiles, so only one scan of this manager runs at a time.
     */
    public final Object lock = new Object();
    public final Callback listener;
    /**
     * Set when any listed file name contains the TRIP_INFO name and never reset, so it stays true
     * for later scans by the same manager.
     */
    public boolean tripInfoFound = false;
    public final FileUploader uploader;

    public interface Callback {
        void onFinished();
    }

    public FileUploadManager(Context context2, boolean forceUpload2, Callback listener2) {
        this.context = context2;
        this.listener = listener2;
        this.forceUpload = forceUpload2;
        this.uploader = new FileUploader();
    }

    /**
     * Used only as the uploader's completion callback. Trip handling happens only if some scan by
     * this manager saw a trip-info file.
     */
    private void finishUpload() {
        if (this.tripInfoFound) {
            ServiceLocator3.applicationApi.handleUploadedTrips(this.context);
        }
        Callback callback = this.listener;
        if (callback != null) {
            callback.onFinished();
        }
    }

    public void startUpload() {
        // With no connecting or connected network nothing is scanned, and onFinished is still
        // called. An exception thrown by uploadFiles is also turned into onFinished plus a stack
        // trace, so the caller hears back on both paths.
        if (NetworkUtil.Companion.isNetworkConnectingOrConnected(this.context)) {
            try {
                uploadFiles(this.forceUpload);
            } catch (Exception e) {
                Callback callback = this.listener;
                if (callback != null) {
                    callback.onFinished();
                }
                e.printStackTrace();
            }
        } else {
            Callback callback2 = this.listener;
            if (callback2 != null) {
                callback2.onFinished();
            }
        }
    }

    // Missing or empty files count as corrupt; empty ones are deleted.
    public final boolean isCorruptZip(String fileName) {
        if (ServiceLocator3.fileSystemManager.exists(StorageFolder.ZIP_CONTENT, fileName, false)) {
            long fileSize = ServiceLocator3.fileSystemManager.getFileSize(StorageFolder.ZIP_CONTENT, fileName);
            if (fileSize > 0) {
                return false;
            }
            // The size log and the delete run under DeviceInfo3.lock. A failed delete is only
            // logged, and the file is still reported corrupt.
            synchronized (DeviceInfo3.lock) {
                PingManager.getInstance().logMessage(EventType.file_wrong_size, String.valueOf(fileSize));
                if (!ServiceLocator3.fileSystemManager.delete(StorageFolder.ZIP_CONTENT, fileName)) {
                    PingManager.getInstance().logMessage(EventType.debug, "unable delete corrupt file: " + fileName);
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Lower numbers sort first: trip info 1, ping 2, HF 3, anything else 10. The checks run in
     * that order, so a name containing both the trip info and ping names gets 1.
     */
    public final int getPriority(String fileName) {
        if (fileName.contains(DrivingFileType.TRIP_INFO.toName())) {
            return 1;
        }
        if (fileName.contains(PING.toName())) {
            return 2;
        }
        if (fileName.contains(HF.toName())) {
            return 3;
        }
        return 10;
    }

    public final void sortByPriority(List<String> files) {
        Collections.sort(files, (s1, s2) -> compareByType(s1, s2));
    }

    private int compareByType(String s1, String s2) {
        // A null or empty name compares equal to any other name instead of being ranked.
        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
            return 0;
        }
        return Integer.compare(getPriority(s1), getPriority(s2));
    }

    /**
     * Adds one to the count of the first type whose name the file name contains, testing
     * TRIP_INFO, PING, HF, CRASH, DRV_PASS, APPS_INFO, RESEARCH, then CPU_FREQ. A name matching
     * none leaves the map unchanged. For example, two ping files and one crash file give {PING=2,
     * CRASH=1}.
     */
    public final void countEvent(String fileName, HashMap<DrivingFileType, Integer> eventsCount) {
        if (fileName.contains(DrivingFileType.TRIP_INFO.toName())) {
            if (!eventsCount.containsKey(DrivingFileType.TRIP_INFO)) {
                eventsCount.put(DrivingFileType.TRIP_INFO, 1);
            } else {
                eventsCount.put(DrivingFileType.TRIP_INFO, Integer.valueOf(((Integer) eventsCount.get(DrivingFileType.TRIP_INFO)).intValue() + 1));
            }
        } else if (fileName.contains(PING.toName())) {
            if (!eventsCount.containsKey(PING)) {
                eventsCount.put(PING, 1);
            } else {
                eventsCount.put(PING, Integer.valueOf(((Integer) eventsCount.get(PING)).intValue() + 1));
            }
        } else if (fileName.contains(HF.toName())) {
            if (!eventsCount.containsKey(HF)) {
                eventsCount.put(HF, 1);
            } else {
                eventsCount.put(HF, Integer.valueOf(((Integer) eventsCount.get(HF)).intValue() + 1));
            }
        } else if (fileName.contains(CRASH.toName())) {
            if (!eventsCount.containsKey(CRASH)) {
                eventsCount.put(CRASH, 1);
            } else {
                eventsCount.put(CRASH, Integer.valueOf(((Integer) eventsCount.get(CRASH)).intValue() + 1));
            }
        } else if (fileName.contains(DRV_PASS.toName())) {
            if (!eventsCount.containsKey(DRV_PASS)) {
                eventsCount.put(DRV_PASS, 1);
            } else {
                eventsCount.put(DRV_PASS, Integer.valueOf(((Integer) eventsCount.get(DRV_PASS)).intValue() + 1));
            }
        } else if (fileName.contains(APPS_INFO.toName())) {
            if (!eventsCount.containsKey(APPS_INFO)) {
                eventsCount.put(APPS_INFO, 1);
            } else {
                eventsCount.put(APPS_INFO, Integer.valueOf(((Integer) eventsCount.get(APPS_INFO)).intValue() + 1));
            }
        } else if (fileName.contains(RESEARCH.toName())) {
            if (!eventsCount.containsKey(RESEARCH)) {
                eventsCount.put(RESEARCH, 1);
            } else {
                eventsCount.put(RESEARCH, Integer.valueOf(((Integer) eventsCount.get(RESEARCH)).intValue() + 1));
            }
        } else if (fileName.contains(CPU_FREQ.toName())) {
            if (!eventsCount.containsKey(CPU_FREQ)) {
                eventsCount.put(CPU_FREQ, 1);
            } else {
                eventsCount.put(CPU_FREQ, Integer.valueOf(((Integer) eventsCount.get(CPU_FREQ)).intValue() + 1));
            }
        }
    }

    /**
     * accumulate stores the first name as a plain string and turns "files" into an array once a
     * second name arrives. So ["a.zip"] gives {"count":1,"files":"a.zip"}, and an empty array
     * leaves "files" absent. A JSONException is printed and the object built so far is returned.
     */
    public final JSONObject buildCountJson(String[] fileNames) {
        JSONObject countJson = new JSONObject();
        try {
            countJson.put("count", fileNames.length);
            for (String fileName : fileNames) {
                countJson.accumulate("files", fileName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countJson;
    }

    /**
     * Removes ".zip", splits on "_t_" and looks at the part after the first separator. "0" deletes
     * the file and returns true whether or not the delete worked. With no such part the name is
     * logged as problematic and false is returned, as for any other value. For example,
     * "x_t_0.zip" gives ["x","0"] and is deleted, while "x_t_5.zip" returns false.
     */
    public final boolean deleteProblematicFile(String fileName) {
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            String[] nameParts = fileName.replace(".zip", "").split("_t_");
            if (nameParts.length <= 1 || nameParts[1] == null) {
                PingManager.getInstance().logMessage(EventType.app_error, "problematic file: " + fileName);
            } else if (nameParts[1].equals("0")) {
                if (ServiceLocator3.fileSystemManager.delete(StorageFolder.ZIP_CONTENT, fileName)) {
                    PingManager.getInstance().logMessage(EventType.app_error, "Delete problematic file: " + fileName);
                    return true;
                }
                PingManager.getInstance().logMessage(EventType.app_error, "Can't delete file: " + fileName);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in order. A problematic name returns false at once, and a null, missing or empty
     * file is logged and not uploaded (isCorruptZip also deletes empty ones). Force or
     * UPLOAD_ANY_NETWORK uploads, and DELETE removes the file. Any other action except WiFi-only
     * is skipped. WiFi-only uploads on an unmetered connection and otherwise adds the file to
     * mContText.
     */
    public final boolean shouldUpload(boolean shouldForceUpload, String fileName, HashMap<DrivingFileType, Integer> mContText) {
        boolean upload = false;
        UploadAction uploadAction = UploadPolicy.getUploadPolicy(fileName);
        if (deleteProblematicFile(fileName)) {
            return false;
        }
        if (fileName == null || isCorruptZip(fileName)) {
            PingManager.getInstance().logMessage(EventType.debug, "file name missing = " + fileName);
        } else if (shouldForceUpload || uploadAction == UploadAction.UPLOAD_ANY_NETWORK) {
            upload = true;
        } else if (uploadAction != UploadAction.UPLOAD_BY_WIFI_ONLY) {
            if (uploadAction == UploadAction.DELETE && !ServiceLocator3.fileSystemManager.delete(StorageFolder.ZIP_CONTENT, fileName)) {
                PingManager.getInstance().logMessage(EventType.app_error, "can't delete file: " + fileName);
            }
        } else if (!NetworkUtil.Companion.isMeteredConnection(this.context)) {
            upload = true;
        } else {
            countEvent(fileName, mContText);
        }
        return upload;
    }

    public final void uploadFiles(boolean shouldForceUpload) throws FileNotFoundException {
        synchronized (this.lock) {
            String[] fileNames = ServiceLocator3.fileSystemManager.listFiles(StorageFolder.ZIP_CONTENT, null);
            HashSet<String> queuedFiles = ServiceLocator3.networkManager.createRequest(CompressionType.FILE_UPLOAD).getRequestTags();
            HashMap<DrivingFileType, Integer> eventsCount = new HashMap<>();
            HashMap<DrivingFileType, Integer> skippedCount = new HashMap<>();
            List<String> uploadList = Collections.synchronizedList(new ArrayList<>());
            if (fileNames != null && fileNames.length > 0) {
                for (String fileName : fileNames) {
                    // shouldUpload runs before the queued-tag check, so its deletions and logging
                    // happen even for names that are already queued.
                    if (shouldUpload(shouldForceUpload, fileName, skippedCount) && !queuedFiles.contains(fileName)) {
                        uploadList.add(fileName);
                    }
                    countEvent(fileName, eventsCount);
                    // Every listed name is checked here, not only the names selected for upload.
                    if (!this.tripInfoFound && fileName.contains(DrivingFileType.TRIP_INFO.toName())) {
                        this.tripInfoFound = true;
                    }
                }
                JSONObject countJson = buildCountJson(fileNames);
                PingManager.getInstance().logMessage(EventType.file_upload_count, countJson.toString());
                // Sorting must come before the pending split, so pendingFiles keeps the same
                // priority order as uploadList.
                sortByPriority(uploadList);
                // Files without an active upload record are handed over as pending.
                List<String> pendingFiles = new ArrayList<>();
                for (int i = 0; i < uploadList.size(); i++) {
                    UploadRecord record = UploadRecords.INSTANCE.find(uploadList.get(i));
                    if (record == null || !record.isActive()) {
                        pendingFiles.add(uploadList.get(i));
                    }
                }
                // pendingFiles is a subset of uploadList. Only the uploadFiles call carries the
                // callback that leads to finishUpload.
                this.uploader.uploadAll(pendingFiles);
                this.uploader.uploadFiles(uploadList, () -> finishUpload());
            } else {
                Callback callback = this.listener;
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }
    }

    public void cancelUploads() {
        this.uploader.cancel();
    }
}
