/*
 * Uploads stored zip files in two stages. uploadAll walks file ids in batches of twenty, building
 * metadata for files not yet marked ready and sending each batch as JSON; the response, keyed by
 * file id, is applied to the stored metadata and saved when it yields a URL. uploadFiles then
 * sends each ready file on a background executor. handleResult records the outcome, deletes or
 * keeps the file, and counts down pendingCount until the finish listener runs. cancel sets a flag
 * that both loops check between steps.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileStorage.StorageFolder;
import unnamed.PingManager.EventType;

public class FileUploader {

	/**
	 * The flag is checked only between batches and between files, so sends already started still
	 * finish.
	 */
	public final AtomicBoolean cancelled = new AtomicBoolean(false);
	/**
	 * This is replaced on each uploadFiles call with the number of files in that run, and
	 * onFileDone counts it down.
	 */
	public AtomicInteger pendingCount;

	public static String formatFileSize(StorageFolder folder, String fileName) {

		String ret;
		try {
			long size = ServiceLocator3.fileSystemManager.getSize(folder, fileName);

			// Sizes up to 1024 bytes print as bytes. 1536 gives "1.5KB", and 2097152 gives 2048
			// KB, which exceeds 1024 and prints "2.0MB". Any failure yields "none".
			if (size <= 1024) {
				ret = size + "B";
			} else {
				float size_in_kb = size / 1024f;

				if (size_in_kb > 1024) {
					float size_in_mb = size_in_kb / 1024f;
					ret = String.format(Locale.US, "%.1f", size_in_mb) + "MB";
				} else {
					ret = String.format(Locale.US, "%.1f", size_in_kb) + "KB";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = "none";
		}

		return ret;
	}

	public static void sendFile(FileMetadata md, UploadResultListener callback) {
		try {
			final InputStream inputStream = ServiceLocator3.tripFileManager.openZipInput(md.getPath());

			if (inputStream != null) {
				int size = 0;
				try {
					// available() gives the byte count the stream reports; if it fails, the size
					// stays 0 and the upload still goes ahead.
					size = inputStream.available();
				} catch (IOException e) {
					PingManager.getInstance().logMessage(EventType.file_upload_failed, "err getting size: " + e.getMessage());
				}

				final FileUploadRequest request = new FileUploadRequest(ServiceLocator3.networkManager.createRequest(CompressionType.FILE_UPLOAD));
				ApiResult result = request.upload(md, inputStream, size, UploadItem.from(md, ServiceLocator3.userData));

				// Only status 200 counts as ok, and other codes pass the server message along; a
				// missing stream or a caught exception reports status 0.
				if (result.getCode() != 200) {
					callback.onResult(new SendingResult(result.getCode(), result.getMessage()), md);
				} else {
					callback.onResult(new SendingResult(result.getCode(), "ok"), md);
				}
			} else {
				callback.onResult(new SendingResult(0, "no file stream"), md);
			}
		} catch (Exception e) {
			PingManager.getInstance().logMessage(EventType.file_upload_failed, "err sending: " + e.getMessage());
			callback.onResult(new SendingResult(0, e.getLocalizedMessage()), md);
		}

	}

	private void handleResult(String fileId, String fileSizeFormatted, UploadFinishedListener onFinish, SendingResult result, FileMetadata md) {
		// The upload is marked finished before its outcome is handled; the connection type, id and
		// size go into the JSON that is logged below.
		UploadRecords.INSTANCE.finish(fileId);
		final JSONObject json = new JSONObject();
		try {
			json.put("conn", NetworkTypeResolver.INSTANCE.getNetworkTypeName(ServiceLocator3.appContext));
			json.put("file", fileId);
			json.put("size", fileSizeFormatted);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		switch (result.toResult()) {
			// A delete outcome and success both store the metadata and remove the zip; they differ
			// only in the event that is logged.
			case DELETE_FILE:
				FileMetaStore.Instance.insertItem(md);
				ServiceLocator3.fileSystemManager.delete(StorageFolder.ZIP_CONTENT, fileId);

				try {
					json.put("error", "code:" + result.getStatus() + ", dtl: remove file , " + result.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PingManager.getInstance().logMessage(EventType.file_upload_failed, json.toString());
				break;
			// Invalid metadata stores the item but keeps the file on disk.
			case CLEAR_METADATA:
				FileMetaStore.Instance.insertItem(md);

				try {
					json.put("error", "code:" + result.getStatus() + ", dtl: invalid metadata, " + result.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PingManager.getInstance().logMessage(EventType.file_upload_failed, json.toString());
				break;
			// This removes the stored URL while keeping the file.
			case CLEAR_URL:
				md.clearUrl();
				FileMetaStore.Instance.updateItem(md);

				try {
					json.put("error", "code:" + result.getStatus() + ", dtl: " + result.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PingManager.getInstance().logMessage(EventType.file_upload_failed, json.toString());
				break;
			case SUCCESS:
				FileMetaStore.Instance.insertItem(md);
				ServiceLocator3.fileSystemManager.delete(StorageFolder.ZIP_CONTENT, fileId);
				PingManager.getInstance().logMessage(EventType.file_upload_ok, json.toString());
				break;
		}

		onFileDone(onFinish);
	}

	public final void onFileDone( UploadFinishedListener onFinish) {
		// With three files, the third call drops the count to 0 and runs the listener.
		if (pendingCount.decrementAndGet() <= 0 && onFinish != null) {
			onFinish.run();
		}
	}


	public void uploadAll(List<String> filesToUpload) throws FileNotFoundException {
		List<String> mdBatch;
		while (!filesToUpload.isEmpty()) {
			if (cancelled.get()) {
				break;
			}

			// Each batch holds at most the first twenty ids still in the list.
			if (filesToUpload.size() > 20) {
				mdBatch =  filesToUpload.subList(0, 20);
			} else {
				mdBatch =  filesToUpload;
			}
			sendMetaBatch(mdBatch);

			filesToUpload.removeAll(mdBatch);
		}
	}

	public final ArrayList<UploadItem> buildMetaList(List<String> fileIds) throws FileNotFoundException {
		final FileMetaStore mdManager = FileMetaStore.Instance;
		final ArrayList<UploadItem> metaList = new ArrayList<>();
		for (String fileId : fileIds) {
			// Empty ids are skipped without logging.
			if (TextUtils.isEmpty(fileId)) {
				continue;
			}

			//get or created metadata
			FileMetadata md = mdManager.getItemById(fileId);
			// With no stored metadata, a non-empty zip gets metadata built from its contents, and
			// the zip is deleted if that fails or if the file is empty; the store is then queried
			// again.
			if (md == null) {
				String path = ServiceLocator3.fileSystemManager.getPath(StorageFolder.ZIP_CONTENT, fileId);
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						if (file.length() > 0) {
							//no metadata and file is not empty - create metadata
							InputStream is = ServiceLocator3.tripFileManager.openZipInput(fileId);
							boolean createdMd = ServiceLocator3.tripFileManager.saveMetadata(fileId, is);
							if (createdMd) {
								PingManager.getInstance().logMessage(EventType.debug, "no meta data exists, new md created for : " + fileId);
							} else {
								PingManager.getInstance().logMessage(EventType.debug, "no meta data exists, file deleted : " + fileId);
								ServiceLocator3.fileSystemManager.delete(
										StorageFolder.ZIP_CONTENT,
										fileId
								);
							}
						} else {
							ServiceLocator3.fileSystemManager.delete(
									StorageFolder.ZIP_CONTENT,
									fileId
							);
							PingManager.getInstance().logMessage(EventType.debug, "no meta data exists, file empty, deleted : " + fileId);
						}
					}
				}

				md = mdManager.getItemById(fileId);//if was re-set , should be available now
			}

			if (md != null) {
				// Only items not yet marked ready are batched; ready ones are left for
				// uploadFiles.
				if (!md.isFileReady()) {
					UploadItem item = UploadItem.from(md, ServiceLocator3.userData);
					metaList.add(item);
				}
			} else {
				PingManager.getInstance().logMessage(EventType.debug, "no meta data ,failed calculate: " + fileId);
			}
		}
		return metaList;
	}

	public void uploadFiles(List<String> filesToUpload, UploadFinishedListener onFinished) {
		pendingCount = new AtomicInteger(filesToUpload.size());
		// An empty list finishes at once, since no completion would ever count down.
		if (filesToUpload.isEmpty() && onFinished != null) {
			onFinished.run();
		}

		for (int i = 0; i < filesToUpload.size(); i++) {
			if (cancelled.get()) {
				onFinished.run();
				break;
			}
			final String fileId = filesToUpload.get(i);

			final FileMetaStore mdManager = FileMetaStore.Instance;
			FileMetadata md = mdManager.getItemById(fileId);
			// Missing or not-ready metadata count as done immediately, so the counter still
			// reaches zero.
			if (md != null) {
				if (md.isFileReady()) {
					// The size is read before sending, because a success or a delete outcome
					// removes the zip in handleResult.
					final String fileSize = formatFileSize(StorageFolder.ZIP_CONTENT, fileId);

					sendAsync(md, (result, fileMetadata) -> {
						handleResult(fileId, fileSize, onFinished, result, fileMetadata);
					});
				} else {
					onFileDone(onFinished);
				}
			} else {
				onFileDone(onFinished);
				PingManager.getInstance().logMessage(EventType.file_upload_failed, "conn:" + NetworkTypeResolver.INSTANCE.getNetworkTypeName(ServiceLocator3.appContext) + "; file:" + fileId + "; message: meta data not exists");
			}

		}
	}

	public final void sendMetaBatch(List<String> fileIds) throws FileNotFoundException {
		final ArrayList<UploadItem> metaList = buildMetaList(fileIds);
		if (!metaList.isEmpty()) {
			final JsonUploadRequest request = new JsonUploadRequest(ServiceLocator3.networkManager.createRequest(CompressionType.JSON));
			JsonUploadRequest.Response apiResult = request.upload(metaList);

			if (apiResult != null) {
				JSONObject jsonBody = apiResult.getJsonBody();
				// A null response or body leaves all metadata as it was.
				if (jsonBody == null) {
					return;
				}

				final FileMetaStore fileMetaStore = FileMetaStore.Instance;
				for (Iterator<String> it = jsonBody.keys(); it.hasNext(); ) {
					String key = it.next();
					FileMetadata metadata = fileMetaStore.getItemById(key);
					// Keys with no stored item are ignored, and a JSONException for one key skips
					// only that key.
					if (metadata != null) {
						try {
							metadata.applyResponse(jsonBody.getJSONObject(key));
							// store url
							if (!TextUtils.isEmpty(metadata.getUrl())) {
								fileMetaStore.updateItem(metadata);
							} else {
								PingManager.getInstance().logMessage(EventType.debug, "s3 bad url response for  " + key + " - " + apiResult.getJsonBody().toString());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}

	}

	public void cancel() {
		cancelled.set(true);
	}

	public final void sendAsync(FileMetadata md, UploadResultListener callback) {
		// The upload is marked started before the hand-off, so sendFile and the callback run on
		// the background executor rather than on the caller's thread.
		UploadRecords.INSTANCE.start(md.getPath());
		BackgroundExecutor.getInstance().execute(() -> {
			sendFile(md, callback);
		});
	}

	public interface UploadFinishedListener {

		void run();
	}

	public interface UploadResultListener {

		void onResult( SendingResult result,  FileMetadata file);
	}

	public static class SendingResult {

		public final int status;

		public final String message;

		public SendingResult(int status, String message) {
			this.status = status;
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

		public ErrorCode.Status toResult() {
			// The enum outcome that handleResult switches on comes from ErrorCode.of, using both
			// the status and the message.
			return ErrorCode.of(status, message);
		}

		public int getStatus() {
			return status;
		}

		@Override
		public String toString() {
			return "SendingResult{" +
					"status=" + status +
					'}';
		}
	}
}
