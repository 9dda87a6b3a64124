/*
 * Connects a device link to the scope model: lifecycle and UI callbacks become numbered Messages
 * for one lazily created MessageHandler, and incoming bytes go to a MessageParser bound to the
 * receiving thread. Each callback picks a distinct "what" code, and most also pass the handler's
 * pendingCount as arg1 and advance it. Decoded records come back through applyChannelParams, which
 * feeds the channel buffers under channelsLock, may choose a shorter resampling period, and then
 * updates the stored periods and posts redraws. Frontend reports come through syncFrontend, which
 * copies ranges and modes, and compares, persists and reschedules work when the hardware or
 * firmware differs. The channels array, channelsLock, startTime, timeoutNanos and sequence are
 * shared by these paths, and close quits the handler's looper before the base class closes.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.AppState;
import app.billing.BillingGlobals;
import app.channel.AcquisitionFlags;
import app.channel.Bounds;
import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.channel.RangeTable;
import app.channel.RenderFlags;
import app.channel.SampleBuffer;
import app.channel.WavePointRecordParams;
import app.util.Check;
import app.config.protocol.ConfigCodec;
import app.config.protocol.ConfigGroup;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.SettingsStore;
import app.tasks.DispatchTask;
import util.BackgroundExecutor;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class DeviceSession extends InputBase implements DeviceCallbacks {
   /**
    * Replaced in receiveData whenever bytes arrive on a thread other than the one recorded in its
    * threadId.
    */
   public MessageParser receiver;
   public MessageHandler messageHandler;
   public final MessageDispatcher commandQueue;

   public DeviceSession(ScopeBase scp, int id) {
      super(scp, id);
      this.receiver = new MessageParser(scp, this);
      this.commandQueue = new MessageDispatcher(scp);
   }

   @Override
   public final void onConnect() {
      MessageHandler h = this.getMessageHandler();
      int c = MessageParser.ZERO;
      // The message is queued for the handler's looper thread, where every frame is built. arg1
      // takes the running pendingCount, which is then advanced.
      Message msg = Message.obtain(h, 7, h.pendingCount++, 89);
      Check.checkNotNullValue(msg, "msg");
      h.sendMessage(msg);
   }

   /**
    * Lazy creation with a double check: an unlocked read serves the common case, and the recheck
    * inside synchronized(this) makes two racing callers start only one HandlerThread and share one
    * handler.
    */
   public final MessageHandler getMessageHandler() {
      MessageHandler h = this.messageHandler;
      if (h != null) {
         return h;
      }

      MessageHandler created;
      synchronized(this) {
         created = this.messageHandler;
         if (created == null) {
            // The handler runs on its own looper thread, which close() quits.
            HandlerThread thread = new HandlerThread("MessageHandler");
            thread.start();
            created = new MessageHandler(thread.getLooper(), this);
            this.messageHandler = created;
         }
      }

      return created;
   }

   /**
    * Queues DispatchTask code 4 for the channel on the shared background executor, 3 seconds out;
    * syncFrontend calls this after replacing a channel's ranges.
    */
   public final void scheduleDelayedCheck(Channel ch) {
      DispatchTask r1 = new DispatchTask(this, 4, ch);
      BackgroundExecutor.executor.schedule(r1, 3000L, TimeUnit.MILLISECONDS);
   }

   /**
    * An empty array returns at once. A failure while parsing is reported through
    * context.showMessage and setMessage, and the outer catch covers a failure inside that
    * reporting.
    */
   public final void receiveData(byte[] data, int off, int len) {
      ScopeBase context = this.context;
      Check.checkNotNull(data, "data");

      try {
         try {
            if (data.length == 0) {
               return;
            }

            // The parser is bound to the thread that receives the data
            if (this.receiver.threadId != Thread.currentThread().getId()) {
               this.receiver = new MessageParser(context, this);
            }

            // When the parser returns false and the status is not 3 (syncFrontend sets 3),
            // onConnect is re-sent at most once per 5 seconds; for example, with lastUpdate 4
            // seconds back nothing is sent, and the next call after the fifth second resends and
            // restamps lastUpdate.
            if (!this.receiver.processIncoming(data, off, len) && this.getStatus() != 3) {
               long now = System.currentTimeMillis();
               if (now - this.lastUpdate > 5000L) {
                  this.onConnect();
                  this.lastUpdate = now;
               }
            }
         } catch (Exception e) {
            String message = e.toString();
            // When the exception has no message, toString gives only the class name, so a suffix
            // marks the missing cause.
            if (e.getMessage() == null) {
               message = message + ": UNKNOWN CAUSE";
            }

            context.showMessage(message);
            this.setMessage(message);
         }
      } catch (Exception e) {
         context.showMessage(e.toString());
      }
   }

   /**
    * Element i of values and voltageRangeIds belongs to channelIds[i]. The record is dropped when
    * no channel is listed, or when the scope mode is 3 and the record is not single-shot.
    */
   public final void applyChannelParams(ArrayList channelIds, ArrayList voltageRangeIds, short[][] values, int pointCount, WavePointRecordParams params) {
      Check.checkNotNull(channelIds, "channelIds");
      Check.checkNotNull(voltageRangeIds, "voltageRangeIds");
      Check.checkNotNull(values, "values");
      Check.checkNotNull(params, "params");
      // A pending status message is cleared as soon as a record arrives.
      if (this.statusMessage.length() > 0) {
         this.setMessage("");
      }

      if (!channelIds.isEmpty() && (this.scope.getMode() != 3 || params.isSingleShot)) {
         DeviceInfo fefConfig = DeviceInfo.lock.getFefConfig(this.context);
         int channelCount = channelIds.size();
         long maxSampleRate;
         // Worked values: board 13 with one channel gives 20,800,000 Hz, so the shortest period is
         // 10^12/20,800,000 = 48,076 ps after integer division; two channels give 200,000 ps;
         // other boards give 2,040,816 ps for one channel.
         if (fefConfig.boardType == 13) {
            maxSampleRate = channelCount > 1 ? 5000000L : 20800000L;
         } else {
            maxSampleRate = channelCount > 1 ? 240000L : 490000L;
         }

         // Shortest sample period in picoseconds
         long originalFrequency = 1000000000000L / maxSampleRate;
         // Holds a period in picoseconds. It stays at the record's period unless interpolation
         // below picks a shorter one.
         long newFrequency = params.samplePeriod;
         boolean granuleChanged;
         synchronized(this.channelsLock) {
            boolean continuous = params.isContinuousMode;
            // A change between continuous and non-continuous mode counts as a granule change, so
            // the record is posted at the end.
            if (continuous != this.ready) {
               this.ready = continuous;
               granuleChanged = true;
            } else {
               granuleChanged = false;
            }

            boolean singleShot = this.paused = params.isSingleShot;
            boolean endOfRecord = this.active = params.isEndOfRecord;
            // Interpolation is considered only for an end-of-record record at or faster than the
            // board maximum, and only when it is not logic, continuous or single-shot.
            if (params.samplePeriod <= originalFrequency && endOfRecord && !params.isLogicMode && !continuous && !singleShot) {
               SettingsStore settingsStore = (SettingsStore)this.config;
               Boolean cached = settingsStore.flag;
               boolean interpolationEnabled;
               // The sincinterp preference, default true, is read once and then served from
               // settingsStore.flag.
               if (cached != null) {
                  interpolationEnabled = cached;
               } else {
                  interpolationEnabled = settingsStore.prefs.getBoolean("sincinterp", true);
                  settingsStore.flag = interpolationEnabled;
               }

               if (interpolationEnabled) {
                  // Example: 1,000 points over a screenSpan of 10^6 give 1000*10^12/10^6/2 =
                  // 5*10^8. A period of 48,076 ps is 20,800,399 per second, times 19 is
                  // 395,207,581, so the new period is 10^12/(5*10^8) = 2,000. A zero period counts
                  // as a rate of 1.
                  long expectedSampleCount = pointCount * 1000000000000L / this.scope.getSnapshot().screenSpan / 2;
                  long samplePeriod = params.samplePeriod;
                  if (expectedSampleCount > (samplePeriod == 0L ? 1L : 1000000000000L / samplePeriod) * 19) {
                     newFrequency = 1000000000000L / expectedSampleCount;
                  }
               }
            }

            // Walks indices 0..lastIndex of channelIds; an empty list gives -1 and the loop is
            // skipped.
            int lastIndex = kotlin.collections.CollectionsKt.getLastIndex(channelIds);
            if (lastIndex >= 0) {
               int index = 0;
               while (true) {
                  int cidx = ((Number)channelIds.get(index)).intValue();
                  InputChannel input = this.channels[cidx];
                  // Empty slots and math channel indexes are skipped, so their sample rows are
                  // ignored.
                  if (input != null && !ChannelId.isMath(input.ch.channelIndex)) {
                     SampleBuffer buffer = input.getBuffer();
                     // The size before feeding lets an end-of-record or single-shot record that
                     // changes the buffer size mark a granule change.
                     int capacity = buffer.size();
                     input.feed(values[index], pointCount, ((Number)voltageRangeIds.get(index)).intValue(), params, this.channelsLock);
                     long samplePeriod = params.samplePeriod;
                     // If resampleInto throws, newFrequency falls back to the record period, so
                     // later channels in this call are not resampled and timeoutNanos receives the
                     // plain period.
                     if (newFrequency != samplePeriod) {
                        try {
                           this.resampleInto(buffer, samplePeriod, newFrequency);
                        } catch (Exception e) {
                           newFrequency = params.samplePeriod;
                        }
                     }

                     if ((params.isEndOfRecord || params.isSingleShot) && buffer.size() != capacity) {
                        granuleChanged = true;
                     }
                  }

                  if (index == lastIndex) {
                     break;
                  }

                  index++;
               }
            }

            // Slots 4 and 5 (math) are marked for recomputation on every call, whatever the
            // channel list holds.
            for(int channelIndex = 4; channelIndex < 6; ++channelIndex) {
               InputChannel input = this.channels[channelIndex];
               if (input != null) {
                  input.ch.setDirty(true);
               }
            }
         }

         long samplePeriod = params.samplePeriod;
         // Compares against the stored periods before they are overwritten. Zero or negative
         // periods are never stored, but they still count as a change.
         boolean periodChanged = !(this.startTime == samplePeriod && this.timeoutNanos == newFrequency);
         if (samplePeriod > 0L) {
            this.startTime = samplePeriod;
         }

         if (newFrequency > 0L) {
            this.timeoutNanos = newFrequency;
         }

         // A period change and a granule change each post, so one record can post twice.
         if (periodChanged) {
            RenderFlags renderFlags = RenderFlags.INSTANCE;
            renderFlags.setGridVisible(true);
            AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
            SharedHelper.instanceSeven.setFeatureO(true);
            renderFlags.setWaveVisible(true);
            renderFlags.setMarkersVisible(true);
            this.dispatcher.post(this);
         }

         if (granuleChanged) {
            this.dispatcher.post(this);
         }

         // End of record sets mode 1 and, when also single-shot, posts DeviceTask 0. A continuous
         // record only raises flags, and a single-shot record that has not ended sets mode 5.
         if (params.isEndOfRecord) {
            RenderFlags.INSTANCE.setGridVisible(true);
            AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
            SharedHelper.instanceSeven.setFeatureO(true);
            if (params.isSingleShot) {
               SharedHelper.postSafely(new DeviceTask(this, 0));
            }

            this.setMode(1);
         } else if (params.isContinuousMode) {
            RenderFlags.INSTANCE.setGridVisible(true);
            AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
            SharedHelper.instanceSeven.setFeatureO(true);
         } else if (params.isSingleShot) {
            this.setMode(5);
         }

         // Stamped only for records that passed the channel and mode check at the top.
         this.lastTime = System.currentTimeMillis();
      }

   }

   /**
    * Sends code 1 with the current AppState.firmwareVersionRaw as arg1; unlike the callbacks, it
    * does not advance pendingCount.
    */
   public final void sendStatus() {
      MessageHandler h = this.getMessageHandler();
      Message msg = Message.obtain(h, 1, AppState.firmwareVersionRaw, 0);
      Check.checkNotNullValue(msg, "msg");
      h.sendMessage(msg);
   }

   /**
    * Status 3 set here stops the reconnect retries in receiveData. The level indexes apply to
    * ranges 0 and 1 of the calibration controller.
    */
   public final void syncFrontend(DeviceInfo fef, int firmwareVersionRawRaw, LinkedHashMap channelRanges, int digitalRangeIdx, int analogRangeIdx, LinkedHashMap channelModes) {
      DebugLog log = this.log;
      String deviceName = fef.getBoardName();
      int firmwareVersion = fef.firmwareVersion;
      String firmwareName = fef.getFirmwareName();
      boolean changedHardware = false;
      String summary = deviceName + " : " + firmwareVersion + "\n : " + firmwareName + " : " + fef.formatBoardId(false);
      log.append("Sync from => " + summary);
      this.setStatus(3);
      InputController inputController = InputController.uiPoster.getCalibration(this.context);
      inputController.getRange(0).setActiveLevel(digitalRangeIdx);
      inputController.getRange(1).setActiveLevel(analogRangeIdx);
      // Range tables are applied only when some arrive and RangeTable's isVrFlag is false.
      if (!channelRanges.isEmpty() && !RangeTable.uiPoster.isVrFlag()) {
         Iterable ranges = inputController.getCRangesList(this.index, ScopeController.companion.getScoppy(this.context).device);
         for (Map.Entry entry : (Set<Map.Entry>)channelRanges.entrySet()) {
            int chId = ((ChannelId)entry.getKey()).value;
            RangeTable ranges1 = (RangeTable)entry.getValue();
            // Linear search for the channel whose channelIndex matches the key; when none matches,
            // found is null and that entry is skipped.
            Iterator iterator = ranges.iterator();
            Object found;
            do {
               if (!iterator.hasNext()) {
                  found = null;
                  break;
               }

               found = iterator.next();
            } while (((Channel)found).channelIndex != chId);

            Channel ch = (Channel)found;
            if (ch != null) {
               RangeTable target = ch.type;
               synchronized(target) {
                  Check.checkNotNull(ranges1, "inRanges");
                  // Levels missing from the incoming table are removed. Levels 0..7 are copied
                  // into new Bounds objects so that the channel shares none with
                  // channelRanges.
                  target.ranges.clear();
                  // Only keys 0..7 are read, so any higher level in the incoming table is dropped.
                  for (int level = 0; level < 8; level++) {
                     Bounds range = (Bounds)ranges1.ranges.get(level);
                     if (range != null) {
                        Bounds copy = new Bounds(range.min, range.max);
                        Integer key = level;
                        target.ranges.put(key, copy);
                     }
                  }
               }

               // After its ranges change, the channel is posted code 4 at once and checked again 3
               // seconds later.
               ch.post(4, ch);
               this.scheduleDelayedCheck(ch);
            }
         }
      }

      // channelModes may be null. An entry is applied only for channel index 3 or below and mode 7
      // or below.
      if (channelModes != null) {
         for (Map.Entry entry : (Set<Map.Entry>)channelModes.entrySet()) {
            int channelIndex = ((ChannelId)entry.getKey()).value;
            int mode = ((Number)entry.getValue()).intValue();
            if (channelIndex <= 3 && mode <= 7) {
               inputController.getRange(channelIndex).setMode(mode);
            }
         }
      }

      Logger.debug("onFrontendSync()");
      SharedHelper companion = DeviceInfo.lock;
      ScopeBase context = this.context;
      DeviceInfo old = companion.getFefConfig(context);
      // These five fields decide a hardware or firmware change. While sequence is 0 (first sync)
      // the change branch runs even when they match.
      boolean changed = old.deviceType != fef.deviceType
              || old.firmwareVersion != fef.firmwareVersion
              || old.boardType != fef.boardType
              || old.extraFlags != fef.extraFlags
              || old.variantPlus != fef.variantPlus;
      if (!changed && this.sequence != 0) {
         // The stored config is updated in both branches, so later comparisons use the newest
         // report.
         fef.copyTo(old);
         Logger.debug("  no hardware/firmware change .. doing nothing");
      } else {
         Logger.debug("  frontend changed");
         fef.copyTo(old);
         ScopeController scp = this.scope;
         Check.checkNotNull(scp, "scoppy");
         Logger.debug("onFrontendChanged()");
         // Digital channels 6..13 are enabled, or only 6..11 on board type 13; every other digital
         // channel is disabled.
         int maxEnabledId = 13;
         if (old.boardType == 13) {
            maxEnabledId = 11;
         }

         Iterable allChannels = inputController.getAllRanges(this.index);
         ArrayList digitalChannels = new ArrayList<>();
         for (Object item : allChannels) {
            if (ChannelId.isDigital(((Channel)item).channelIndex)) {
               digitalChannels.add(item);
            }
         }

         boolean hasNewLabels = false;
         for (Channel ch : (ArrayList<Channel>)digitalChannels) {
            if (ch.updateLabels(old)) {
               hasNewLabels = true;
            }

            int id = ch.channelIndex;
            boolean enabled;
            if (6 <= id && id <= maxEnabledId) {
               enabled = true;
            } else {
               enabled = false;
            }

            if (enabled != ch.isEnabled()) {
               ch.setEnabled(enabled);
               hasNewLabels = true;
            }
         }

         // Label updates or enable flips are dispatched only while the scope device is active.
         if (hasNewLabels && scp.device.isActive()) {
            inputController.dispatchEvents(inputController);
         }

         BillingGlobals.logger.updateSyncFlag(old);
         scp.updateSampleWindow(old);
         int deviceType = old.deviceType;
         SettingsStore settings = (SettingsStore)context.settings;
         // The hardware fields are persisted under five keys, with putLong taking the value before
         // the key.
         settings.prefs.putLong(deviceType, "fefwt");
         long storedVersion = old.firmwareVersion;
         settings.prefs.putLong(storedVersion, "fefwv");
         long storedBoard = old.boardType;
         settings.prefs.putLong(storedBoard, "fefwvar");
         long storedFlags = old.extraFlags;
         settings.prefs.putLong(storedFlags, "fehwflg");
         boolean storedPlus = old.variantPlus;
         settings.prefs.putBoolean("fevhw", storedPlus);
         changedHardware = true;
      }

      // Counts completed syncs, which ends the forced first-sync branch above.
      ++this.sequence;
      FrontendUpdateTask r = new FrontendUpdateTask(this, old, changedHardware);
      // FrontendUpdateTask runs 6 seconds later with the changedHardware flag.
      BackgroundExecutor.executor.schedule(r, 6000L, TimeUnit.MILLISECONDS);
      // Stored globally before sendStatus, which reads it as arg1.
      AppState.firmwareVersionRaw = firmwareVersionRawRaw;
      this.sendStatus();
   }

   @Override
   public final void onCleanup() {
      MessageHandler h = this.getMessageHandler();
      Message msg = Message.obtain(h, 11, h.pendingCount++, 0);
      Check.checkNotNullValue(msg, "msg");
      h.sendMessage(msg);
   }

   /**
    * quitSafely lets messages already due run, then stops the handler thread.
    */
   @Override
   public void close() {
      Handler handler = this.messageHandler;
      if (handler != null) {
         handler.getLooper().quitSafely();
      }

      super.close();
   }

   @Override
   public final void onReset() {
      MessageHandler h = this.getMessageHandler();
      Message msg = Message.obtain(h, 2, h.pendingCount++, 0);
      Check.checkNotNullValue(msg, "msg");
      h.sendMessage(msg);
   }

   @Override
   public void onStart(ScopeController scp) {
      Check.checkNotNull(scp, "scp");
      RenderFlags renderFlags = RenderFlags.INSTANCE;
      renderFlags.setGridVisible(true);
      AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
      SharedHelper.instanceSeven.setFeatureO(true);
      renderFlags.setWaveVisible(true);
      renderFlags.setMarkersVisible(true);
      // Clearing under channelsLock keeps it from interleaving with applyChannelParams, which
      // feeds the buffers under the same lock.
      synchronized(this.channelsLock) {
         InputChannel[] inputs = this.channels;
         SharedHelper lock = this.channelsLock;
         for (InputChannel input : inputs) {
            if (input != null) {
               Check.checkNotNull(lock, "lock");
               SampleBuffer buffer = input.buffer;
               if (buffer != null) {
                  buffer.clear();
               }
            }
         }
      }

      this.sendStatus();
   }

   @Override
   public final void onStop(ScopeController scp) {
      Check.checkNotNull(scp, "scp");
      for (InputChannel input : this.channels) {
      }

      this.sendStatus();
   }

   @Override
   public final void onStatusChanged(int status) {
      // Status 13 goes out as a status message; every other status is queued as code 5 with the
      // status in arg2.
      if (status == 13) {
         this.sendStatus();
      } else {
         MessageHandler h = this.getMessageHandler();
         h.sendMessage(Message.obtain(h, 5, h.pendingCount++, status));
      }

   }

   @Override
   public final void onResume() {
      MessageHandler h = this.getMessageHandler();
      Message msg = Message.obtain(h, 4, h.pendingCount++, 0);
      Check.checkNotNullValue(msg, "msg");
      h.sendMessage(msg);
   }

   @Override
   public final void onChannelChanged(Channel ch) {
      Check.checkNotNull(ch, "ch");
      // Only channels with an active level above 0 are reported.
      if (ch.getActiveLevel() > 0) {
         MessageHandler h = this.getMessageHandler();
         Message msg = Message.obtain(h, 6, h.pendingCount++, ch.channelIndex);
         Check.checkNotNullValue(msg, "msg");
         h.sendMessage(msg);
      }

   }

   @Override
   public final void onGroupChanged(ConfigGroup groupId) {
      Check.checkNotNull(groupId, "groupId");
      MessageHandler h = this.getMessageHandler();
      // sendMessage returns false once the looper has quit, and that case is logged.
      if (!h.sendMessage(Message.obtain(h, 8, h.pendingCount++, groupId.value))) {
         Logger.error("a", "Failed sendMessage for sendRequestInfoMessage");
      }

   }

   @Override
   public final void onUpdate() {
      MessageHandler h = this.getMessageHandler();
      Message msg = Message.obtain(h, 3, h.pendingCount++, 0);
      Check.checkNotNullValue(msg, "msg");
      h.sendMessage(msg);
   }

   @Override
   public final void onSampleGroup(ConfigCodec group) {
      MessageHandler h = this.getMessageHandler();
      // The codec group rides as the message obj, not as an int argument.
      h.sendMessage(Message.obtain(h, 9, h.pendingCount++, 0, group));
   }

   @Override
   public final void onIdle() {
      Handler h = this.getMessageHandler();
      int var3 = MessageParser.ZERO;
      // Delayed by 50 ms, and arg1 is fixed at 1 instead of the running pendingCount.
      if (!h.sendMessageDelayed(Message.obtain(h, 10, 1, 92), 50L)) {
         Logger.error("a", "Err[RMH]:82");
      }

   }
}
