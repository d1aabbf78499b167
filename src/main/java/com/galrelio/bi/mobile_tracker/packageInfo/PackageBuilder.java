/*
 * Collects tracked events, device context and session figures into one protobuf package and writes
 * the whole package to disk after each change. The constructor stamps the header and advances a
 * persistent file counter. `addEvent` turns an event's properties into key/value entries, then
 * calls `updateSession`. `updateSession` fills the session section and saves. `updateContext`
 * fills the device, location, application, acquisition and date sections and saves. `saveProto`
 * writes through `PackageStorage`, which alternates between two files, and reads the result back
 * only when debug logging is on.
 */
package com.galrelio.bi.mobile_tracker.packageInfo;

import com.galrelio.bi.mobile_tracker.SessionTracker;
import com.galrelio.bi.mobile_tracker.events.TrackerEvents;
import com.galrelio.bi.mobile_tracker.proto.PackageProto;
import com.galrelio.bi.mobile_tracker.utils.ApplicationInfo;
import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the package that will be sent to the server
 */
public class PackageBuilder {
    /**
     * The single builder that every public method changes; each save writes its full contents, not
     * only what changed since the last save.
     */
    private PackageProto.Package.Builder packageProto;
    /**
     * `PackageRequest` also reads `PRODUCER` and `SCHEMA` to frame the upload, and it sends each
     * one's byte length in a single byte.
     */
    public static String PRODUCER = "mobileapp";
    public static String SCHEMA = "mobileapp.20150831";

    public PackageBuilder() {
        TrackerLogs.debugLog("Create new package");
        packageProto = PackageProto.Package.newBuilder();

        //Set header
        PackageProto.Header.Builder header = packageProto.getHeaderBuilder();
        // Seconds since the epoch as text, so 5,500 ms gives "5".
        String timestamp = System.currentTimeMillis() / 1000 + "";
        header.setProducer(PRODUCER);
        header.setTimestamp(timestamp);

        //Increment file number
        int count = PersistentConfigUtil.getCount();
        // The counter goes up once per builder. `saveProto` passes the new value to
        // `tryAndSaveProto`, which uses it when it names a fresh file, so a count of 3 becomes 4
        // and a file named "mobile_tracker_file_4_1".
        TrackerLogs.debugLog("saved file no.: " + count);
        PersistentConfigUtil.updateCount(count + 1);
        TrackerLogs.debugLog("new file no.: " + PersistentConfigUtil.getCount());
    }

    /**
     * Merges whichever file `PackageStorage` last wrote into the given builder. Any exception is
     * logged and swallowed, so the caller gets no error signal.
     */
    public void getSavedProto(PackageProto.Package.Builder proto) {
        InputStream protoInputStream = null;
        try {
            protoInputStream = PackageStorage.tryAndGetSavedProto();
            if (protoInputStream != null) proto.mergeFrom(protoInputStream);
            protoInputStream.close();

        } catch (Exception exception) {
            TrackerLogs.debugLog("protobuf merge from exception: " + exception);
        }
    }

    private void saveProto() {
        // Test if all the required fields are set
        if (!packageProto.isInitialized()) {
            TrackerLogs.debugLog("Package Proto missing some required fields");
            return;
        }

        // Saves the package to a file
        FileOutputStream output = null;
        boolean success = true;
        try {
            // Each call switches to the other of the two files, so the previous complete copy
            // survives while this one is written.
            output = PackageStorage.tryAndSaveProto(PersistentConfigUtil.getCount());
            packageProto.build().writeTo(output);
            output.flush();
            output.close();
        } catch (Exception exception) {
            success = false;
            TrackerLogs.debugLog("File Output Stream Exception: " + exception);
            // The storage flag has already moved past the file being written, so
            // `checkSavedContent` deletes that half-written file and keeps the older copy.
            PackageStorage.checkSavedContent();
        }

        // The read-back picks its file by the same flag, so it shows the file that was just
        // written.
        if (success && TrackerLogs.showDebugLog) {
            PackageProto.Package.Builder testPackage = PackageProto.Package.newBuilder();
            getSavedProto(testPackage);
            TrackerLogs.debugLog("AFTER: mobile_tracker_file: " + testPackage.toString());
        }
    }

    /**
     * Every call ends in `updateSession`, which saves, so each event reaches disk as soon as it is
     * added.
     */
    public void addEvent(TrackerEvents trackerEvent, SessionTracker sessionTracker) {
        PackageProto.Event.Builder packageEvent = PackageProto.Event.newBuilder();

        // Sets the name, category and timestamp
        packageEvent.setName(trackerEvent.getName());
        packageEvent.setCategory(trackerEvent.getCategory());
        packageEvent.setTimestamp(trackerEvent.getTimestamp());

        // Creates a loop to add the properties
        if (trackerEvent.getProperties() != null) {
            Iterator propertyIterator = trackerEvent.getProperties().entrySet().iterator();
            while (propertyIterator.hasNext()) {
                PackageProto.Property.Builder packageProperty = PackageProto.Property.newBuilder();
                Map.Entry property = (Map.Entry) propertyIterator.next();
                // Entries with null values are dropped before `toString` is called; keys are not
                // checked and are converted with `toString` as they are.
                if (property.getValue() == null) continue;
                packageProperty.setKey(property.getKey().toString());
                packageProperty.setValue(property.getValue().toString());
                packageEvent.addProperty(packageProperty);
            }
        }

        // Saves the event
        packageProto.getPayloadBuilder().addEvent(packageEvent);

        // Update session
        updateSession(sessionTracker);
    }

    /**
     * This overload saves twice: once at the end of the context update and once at the end of the
     * session update.
     */
    public void updateContext(PackageContext context, SessionTracker sessionTracker) {
        // Update context
        updateContext(context);

        // Update session
        updateSession(sessionTracker);
    }
    /**
     * Refreshes all context sections from the snapshot and then saves once at the end.
     */
    public void updateContext(PackageContext context) {
        PackageProto.Context.Builder packageContext = packageProto.getPayloadBuilder().getContextBuilder();

        // Update device info
        updateDevice(packageContext, context);

        // Update location info
        updateLocation(packageContext, context);

        // Update application info
        updateApplication(packageContext);

        // Update acquisition info
        updateAcquisition(packageContext, context);

        // Update date info
        updateDate(packageContext, context);

        saveProto();
    }

    private void updateDevice(PackageProto.Context.Builder packageContext, PackageContext context) {
        PackageProto.Device.Builder packageDevice = packageContext.getDeviceBuilder();
        packageDevice.setAdvertisingId(context.getAdvertisingId());
        packageDevice.setModel(context.getModel());
        packageDevice.setType(context.getType());
        packageDevice.setScreenSize(context.getScreenSize());
        packageDevice.setOs(context.getOs());
        packageDevice.setOsVersion(context.getOsVersion());
        packageDevice.setConnectivity(context.getConnectivity());
    }

    private void updateLocation(PackageProto.Context.Builder packageContext, PackageContext context) {
        PackageProto.Location.Builder packageLocation = packageContext.getLocationBuilder();
        packageLocation.setCountryCode(context.getCountryCode());
        packageLocation.setLocale(context.getLocale());
    }

    private void updateApplication(PackageProto.Context.Builder packageContext) {
        PackageProto.Application.Builder packageApplication = packageContext.getApplicationBuilder();
        // Empty values leave the field as it was, so a name set by an earlier call is kept instead
        // of being cleared.
        if (!ApplicationInfo.getName().equals("")) packageApplication.setName(ApplicationInfo.getName());
        if (!ApplicationInfo.getGame().equals("")) packageApplication.setGame(ApplicationInfo.getGame());
        if (!ApplicationInfo.getVersion().equals("")) packageApplication.setVersion(ApplicationInfo.getVersion());
    }

    private void updateAcquisition(PackageProto.Context.Builder packageContext, PackageContext context) {
        PackageProto.Acquisition.Builder packageAcquisition = packageContext.getAcquisitionBuilder();
        packageAcquisition.setInstallTime(context.getInstallTime());
        packageAcquisition.setInstallTimestamp(context.getInstallTimestamp());
        packageAcquisition.setReferrerString(context.getReferrerString());
        packageAcquisition.setSource(context.getSource());
        packageAcquisition.setCampaignId(context.getCampaignId());
    }

    private void updateDate(PackageProto.Context.Builder packageContext, PackageContext context) {
        PackageProto.Date.Builder packageDate = packageContext.getDateBuilder();
        packageDate.setDeviceTimezone(context.getDeviceTimezone());
        packageDate.setLastUpdate(context.getLastUpdateTime());
        packageDate.setLastUpdateTimestamp(context.getLastUpdateTimestamp());
    }

    public void updateSession(SessionTracker sessionTracker) {
        PackageProto.Session.Builder packageSession = packageProto.getPayloadBuilder().getContextBuilder().getSessionBuilder();
        String timestamp = sessionTracker.getSessionStartTimestamp() + "";
        // Session duration is foreground plus background time narrowed to int; for example, 1200 +
        // 300 gives 1500, while screen duration is the foreground part alone, 1200.
        int totalSessionTimeElapsed = (int) (sessionTracker.getForegroundTime() + sessionTracker.getBackgroundTime());

        // Sets the session ID, session start time, session start timestamp, session duration, screen duration and sample duration
        packageSession.setSessionId(sessionTracker.getSessionId());
        packageSession.setStartTime(sessionTracker.getSessionStartTime());
        packageSession.setStartTimestamp(timestamp);
        packageSession.setSessionDuration(totalSessionTimeElapsed);
        packageSession.setScreenDuration((int) sessionTracker.getForegroundTime());
        packageSession.setSampleDuration((int) sessionTracker.getSampleDuration());

        // Save modifications
        saveProto();
    }
}
