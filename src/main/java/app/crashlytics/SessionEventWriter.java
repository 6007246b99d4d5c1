/*
 * Persists encoded session events as numbered text files in a per-session directory and trims each
 * directory to a configured limit. writeEvent encodes the payload and names the file from a shared
 * counter zero-padded to ten digits. It then writes the file as UTF-8, lists the directory's event
 * files and deletes from the front of the sorted list until the count fits. Other helpers list
 * pending files and session ids in descending name order and read or write whole UTF-8 files.
 */
package app.crashlytics;

import android.util.Log;

import settings.SettingsImpl;
import settings.SettingsSource;

import sorting.SortOrders;

import encoding.Encoder;

import logging.Logger;

import model.Report;

import serialization.EncoderFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class SessionEventWriter {
  public static final EncoderFactory encoderFactory = new EncoderFactory();
  public static final Logger logger = Logger.NO_OP;

  public static final FileNameDescComparator fileOrder = FileNameDescComparator.INSTANCE;
  public final SettingsSource config;
  /**
   * Shared by all sessions, so event numbers keep rising for the life of this writer.
   */
  public final AtomicInteger eventCounter = new AtomicInteger(0);
  public final SessionStorage storage;

  public static final  int maxEventFiles = 15;
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public SessionEventWriter(SessionStorage storage, SettingsSource config) {
    this.storage = storage;
    this.config = config;
  }

  public void deleteFiles(List<File> files) {
    for (File file : files) {
      file.delete();
    }
  }

  /**
   * Reads in 8 KB chunks until read returns 0 or -1, then decodes all bytes at once, so multi-byte
   * characters split across chunks stay whole.
   */
  public static String readTextFile(File file) throws IOException {
    final byte[] chunk = new byte[8192];
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try (FileInputStream src = new FileInputStream(file)) {
      int bytesRead;
      bytesRead = src.read(chunk);
      while (bytesRead > 0) {
        buffer.write(chunk, 0, bytesRead);
        bytesRead = src.read(chunk);
      }
      return new String(buffer.toByteArray(), UTF_8);
    }
  }

  public List<File> listPendingFiles() {
    final List<File> pending = new ArrayList<File>();

    pending.addAll(storage.listFilesInRoot());
    pending.addAll(storage.listSubdirectories());
    // Root files and subdirectories are sorted together, and session files are sorted on their own
    // and appended after them, so the two groups never interleave.
    Collections.sort(pending, fileOrder);

    final List<File> sessions = storage.listPendingSessionFiles();
    Collections.sort(sessions, fileOrder);
    pending.addAll(sessions);
    return pending;
  }

  public SortedSet<String> listSessionIds() {
    // Ids are sorted naturally and viewed in reverse, so the greatest id comes first and duplicate
    // names collapse.
    return new TreeSet<String>(SessionStorage.toList(storage.sessionsDir.list())).descendingSet();
  }

  public void writeEvent(Report.Session.Event payload, String sessionId, boolean endOfSession) {
    // The cast requires config to be a SettingsImpl; the limit is read before anything is written.
    final int maxEventCount = ((SettingsImpl) config).settings().limits.maxEvents;

    Objects.requireNonNull(encoderFactory);
    final Encoder encoder = EncoderFactory.ENCODER;
    Objects.requireNonNull(encoder);
    final StringWriter eventWriter = new StringWriter();
    try {
      encoder.encode(payload, eventWriter);
    } catch (IOException ignored) {
      // Encoding failures are ignored; whatever was written is stored.
    }
    final String eventText = eventWriter.toString();
    final int count = eventCounter.getAndIncrement();
    // Example: count 42 becomes event0000000042, and an end-of-session write adds "_" to give
    // event0000000042_.
    final String countStr = String.format(Locale.US, "%010d", count);
    final String extension = endOfSession ? "_" : "";
    final String filename = "event" + countStr + extension;
    try {
        final File eventFile = storage.eventFile(sessionId, filename);
        writeTextFile(eventFile, eventText);
    } catch (IOException err) {
        Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, err);
    }
    // Trimming still runs when the write above failed and was only logged.
    final File sessionDir = storage.sessionDirectory(sessionId);
    // The filter excludes end-of-session files, so they never count toward the limit and are never
    // removed by it.
    final List<File> eventFiles = SessionStorage.toList(sessionDir.listFiles(EventFileFilter.INSTANCE));
    Collections.sort(eventFiles, SortOrders.DEFAULT_ORDER);
    int size = eventFiles.size();
    // Deletes the first files in SortOrders.DEFAULT_ORDER until the count is within the limit;
    // with 18 files and a limit of 15, the first 3 go.
    for (File eventFile : eventFiles) {
      if (size <= maxEventCount) break;
      SessionStorage.deleteFile(eventFile);
      size--;
    }
  }

  public static void writeTextFile(File file, String text) throws IOException {
    try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), UTF_8)) {
      out.write(text);
    }
  }
}
