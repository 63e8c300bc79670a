package com.cymemex.eboxlibrary.data;

import android.support.annotation.NonNull;

import com.garrolia.xintent.XSetting;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists a short list of download records, each keyed by URL plus absolute file path. getRecord
 * returns a matching record or creates and stores a new one, and it reattaches the transient File
 * either way. A record's total holds the expected full size, with zero meaning new. prepareRecord
 * and isFileOk recreate the file when its length does not fit total.
 */
public class DownloadHistory extends XSetting<DownloadHistory> {
	private final static int MAX_SIZE = 10;
	private List<DownloadRecord> records = new ArrayList<>();

	@NonNull
	public DownloadRecord getRecord(@NonNull String url, @NonNull File file) {
		String filePath = file.getAbsolutePath();
		for (DownloadRecord r : records) {
			if (r.url.equals(url) && r.filePath.equals(filePath)) {
				// file is transient, so a record loaded from storage gets it back here
				r.file = file;
				return r;
			}
		}
		DownloadRecord r = new DownloadRecord();
		r.url = url;
		r.file = file;
		r.filePath = filePath;
		addRecord(r);
		return r;
	}

	private void addRecord(@NonNull DownloadRecord r) {
		records.add(r);
		// Because the check is >= MAX_SIZE, adding the tenth record removes the first, so at most
		// nine are kept.
		if (records.size() >= MAX_SIZE) {
			// drop the oldest record
			records.remove(0);
		}
	}

	public void clear() {
		records.clear();
	}

	public static class DownloadRecord implements Serializable {
		public String url;
		public long total;
		private transient File file;
		private String filePath;

		public DownloadRecord() {

		}

		public void prepareRecord(long responseSize) throws IOException {
			if (isNew()) {
				total = responseSize;
			} else {
				// Resuming needs the bytes on disk plus the response size to equal total, for
				// example 400 + 600 with a total of 1000. Otherwise the file is recreated and
				// total becomes responseSize.
				if (file.length() + responseSize != total) {
					if (file.delete() && file.createNewFile()) {
						total = responseSize;
					} else {
						throw new IOException("createNewFile error");
					}
				}
			}
		}

		public boolean isFileOk() throws IOException {
			boolean ok = true;
			if (!file.exists()) {
				ok = file.createNewFile();
			} else if (total == 0 && file.length() != 0) {
				if (!file.delete() || !file.createNewFile()) {
					ok = false;
				}
			}
			return ok;
		}

		public long getFinishSize() {
			return file.length();
		}

		public boolean isFinished() {
			return total > 0 && file.length() == total;
		}

		public boolean isNew() {
			return total == 0;
		}
	}
}
