package selnevik.vms.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.ApplicationFormStructure;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.FFmpegTaskInfo;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.ui.OutboxActivity;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ContentProviderManager {

	private static final String TAG = ContentProviderManager.class
			.getSimpleName();

	/**
	 * The queue is created lazily. Every static synchronized method here shares the class lock, so
	 * queue access is serialized.
	 */
	public synchronized static HashMap<String, FFmpegTaskInfo> getFFmpegQueue() {
		if (Provider.getFfmpegQueue() == null) {
			Provider.setFfmpegQueue(new HashMap<String, FFmpegTaskInfo>());
		}
		return Provider.getFfmpegQueue();
	}

	synchronized static void addFFmpegTask(String uniqueID,
			FFmpegTaskInfo currentTask) {
		getFFmpegQueue().put(uniqueID, currentTask);
	}

	synchronized static void removeFFmpegTask(String uniqueID,
			boolean distroyTask) {
		if (distroyTask) {
			try {
				// The Throwable catch also covers a missing entry or a task with no process yet,
				// so removal below still happens.
				getFFmpegQueue().get(uniqueID).getProcess().destroy();
			} catch (Throwable th) {
			}
		}
		try {
			getFFmpegQueue().remove(uniqueID);
		} catch (Throwable th) {
		}
	}

	public synchronized static void convertMedia(final FFmpegTaskInfo newTask,
			final Context ctx) {
		newTask.setConversionThread(new Thread(new Runnable() {
			FFmpegTaskInfo task = newTask;
			long current_out_duration = -1;
			long total_in_duration;

			public void run() {

				Util.moveFFmpegLibraryAssets(ctx);
				Util.clearHalfCookedFile(task.getMediaInputFile());
				String ffmpeg = ctx.getFilesDir().getAbsolutePath() + "/ffmpeg";

				File outputFile = null;
				try {
					outputFile = new File(task.getMediaInputFile()
							+ VMSConstants.vmsOptimizedFileExtension);
					// Any leftover file at this path from an earlier run is removed. A failure to
					// delete is ignored.
					outputFile.delete();
				} catch (Throwable e) {
				}

				String[] options = {
						ffmpeg,
						"-y",
						"-i",
						task.getMediaInputFile().trim(),
						"-f",
						"image2",
						"-s",
						"320x240",
						"-vframes",
						"1",
						(task.getMediaOutputFile() + VMSConstants.vmsOptimizedFileExtension)
								.trim() };
				runFFmpegAndCreateThumbImage(options, ctx);

				// The full encode runs only if the task was not removed from the queue during the
				// thumbnail step.
				if (getFFmpegQueue().get(
						task.getReferenceId().getUniqueID()) != null) {

					String[] options_final = { ffmpeg, "-y", "-i",
							task.getMediaInputFile().trim(), "-s", "320x240",
							"-v", "10", "-b", "384k", "-vcodec", "mpeg4",
							"-flags", "+loop+mv4", "-cmp", "256",
							"-partitions",
							"+parti4x4+parti8x8+partp4x4+partp8x8+partb8x8",
							"-subq", "7", "-trellis", "1", "-refs", "5",
							"-bf", "0", "-flags2", "+mixed_refs", "-coder",
							"0", "-me_range", "16", "-g", "250", "-keyint_min",
							"25", "-sc_threshold", "40", "-i_qfactor", "0.71",
							"-qmin", "10", "-qmax", "51", "-qdiff", "4",
							"-strict", "experimental", "-acodec", "aac", "-ab",
							"96k", "-ac", "2", "-ar", "48000", "-r",
							"65535/2733", task.getMediaOutputFile().trim() };
					runFFmpeg(options_final, ctx);
				}
			}

			private void runFFmpegAndCreateThumbImage(String[] command,
					Context context) {
				Process p = Util.execProcess(command, false);
				try {
					task.setProcess(p);
					// Removing the task from the queue cancels it. If that happened after the
					// thumbnail process started, the process is destroyed and a failure is
					// reported. A null process returns without any report.
					if (getFFmpegQueue().get(task.getReferenceId().getUniqueID()) == null) {
						if (p != null) {
							p.destroy();
							Util.clearHalfCookedFile(task.getMediaInputFile());
							sendConversionStatusToUIAndDB(context, task
									.getReferenceId(), task.getIntentFilter(),
									-1,
									UploadModeSendStep.CONVERSION_FAILED, task
											.getMediaInputFile());
						}
						return;
					}
					p.getOutputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(p.getInputStream()));
					String str;
					// Standard output is read to the end and discarded so the process cannot block
					// on a full pipe before it exits.
					while ((str = reader.readLine()) != null) {
					}
					boolean isProcessExited = false;
				} catch (Throwable e) {
					LogUploader.addLog(TAG, e);
				}
				LogUploader.addLog(TAG,
						"runFFmpegAndCreateThumbImage()   ");
				sendConversionStatusToUIAndDB(context, task.getReferenceId(),
						"filter.getMediaConversionThumbInfo", 100,
						UploadModeSendStep.CONVERSION_IN_PROGRESS, task
								.getMediaInputFile());
			}

			// This method synchronizes on the Runnable instance, not on the class lock used by the
			// queue methods.
			private synchronized void runFFmpeg(String[] command, Context ctx) {
				boolean sendUploadIntent = false;
				String str;
				try {
					Process p = Util.execProcess(command, true);
					task.setProcess(p);

					if (getFFmpegQueue().get(task.getReferenceId().getUniqueID()) != null) {
						p.getOutputStream();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(p.getInputStream()));
						int oldProgress = -1;
						while ((str = reader.readLine()) != null) {
							if (str.startsWith("sandy_")) {

								if (str.startsWith("sandy_total_in_duration")) {
									try {
										// A line such as "sandy_total_in_duration:1234" yields
										// "1234". A line without a colon throws, and that is
										// caught and logged. An empty value keeps the previous
										// duration.
										String arr[] = str.trim().split(":");
										String in = arr[1].trim();
										if (in.length() > 0) {
											total_in_duration = Long
													.parseLong(in);
										}
									} catch (Throwable e) {
										LogUploader.addLog(TAG, e);
									}
								}
								else if (str
										.startsWith("sandy_current_out_duration")) {
									try {
										String arr[] = str.trim().split(":");
										String out = arr[1].trim();
										if (out.length() > 0) {
											current_out_duration = Long
													.parseLong(out);
										}
									} catch (Throwable e) {
										LogUploader.addLog(TAG, e);
									}
								}

								int progress = getConversionProgress();

								if (progress >= 0) {
									if (!sendUploadIntent) {
										sendUploadIntent = true;
									}
									// Only a strictly higher percentage is sent, so repeated or
									// falling values cause no extra broadcasts or notification
									// updates.
									if (progress > oldProgress) {
										oldProgress = progress;
										if (ctx != null
												&& task.getIntentFilter() != null) {
											sendConversionStatusToUIAndDB(ctx,
													task.getReferenceId(),
													"filter.getMediaConversionInfo",
													progress,
													UploadModeSendStep.CONVERSION_IN_PROGRESS,
													task.getMediaInputFile());
										}
									}
								}

							}

						}
						boolean isProcessExited = false;
						// exitValue() throws IllegalThreadStateException while the process is
						// still running, so this loop polls every 100 ms until it returns.
						while (!isProcessExited) {
							try {
								p.exitValue();
								isProcessExited = true;
							} catch (IllegalThreadStateException e) {
								isProcessExited = false;
								// sleep 100 milisecond
								try {
									Thread.sleep(100);
								} catch (Throwable thr) {
								}
							} catch (Throwable e) {
								isProcessExited = false;
								try {
									Thread.sleep(100);
								} catch (Throwable thr) {
								}
							}
						}
						// The task leaves the queue before the result is reported. Destroying an
						// already exited process has no further effect here.
						removeFFmpegTask(task.getReferenceId().getUniqueID(),
								true);
						if (p.exitValue() == 0) {
							sendConversionStatusToUIAndDB(ctx, task
									.getReferenceId(), task.getIntentFilter(),
									100, UploadModeSendStep.CONVERSION_DONE,
									task.getMediaInputFile());
						} else {
							// this may be cause for SD Card.
							boolean sdcardOK = Util.isSDCardUseable();
							// A non-zero exit shows the toast only when the SD card check fails.
							// The failure status is sent either way.
							if (!sdcardOK) {
								UIUtil.showToast(ctx,
										ctx.getString(R.string.sdcardError),
										Toast.LENGTH_SHORT);
							}
							Util.clearHalfCookedFile(task.getMediaInputFile());
							sendConversionStatusToUIAndDB(ctx, task
									.getReferenceId(), task.getIntentFilter(),
									-1,
									UploadModeSendStep.CONVERSION_FAILED, task
											.getMediaInputFile());
						}
					} else {
						if (p != null) {
							p.destroy();
							Util.clearHalfCookedFile(task.getMediaInputFile());
							sendConversionStatusToUIAndDB(ctx, task
									.getReferenceId(), task.getIntentFilter(),
									-1,
									UploadModeSendStep.CONVERSION_FAILED, task
											.getMediaInputFile());
						}
					}
				} catch (Throwable e) {

					// this may be cause for SD Card.
					boolean sdcardOK = Util.isSDCardUseable();
					if (!sdcardOK) {
						UIUtil.showToast(ctx,
								ctx.getString(R.string.sdcardError),
								Toast.LENGTH_SHORT);
					}
					Util.clearHalfCookedFile(task.getMediaInputFile());
					sendConversionStatusToUIAndDB(ctx,
							task.getReferenceId(), task.getIntentFilter(), -1,
							UploadModeSendStep.CONVERSION_FAILED, task
									.getMediaInputFile());
					removeFFmpegTask(task.getReferenceId().getUniqueID(), true);
					LogUploader.addLog(TAG, e);
				}
			}

			private void sendConversionStatusToUIAndDB(Context context,
					ReferenceId referenceId, String intentFilter, int progress,
					UploadModeSendStep step, String filePath) {

				VMSUploadRequest vur = new VMSUploadRequest();
				vur.setMediaOptimizationProgress(progress);
				vur.setReqId(referenceId);
				vur.setUploadMode(UploadMode.CONVERSION);
				vur.setUploadStep(step);
				vur.setIntentFilter(intentFilter);
				vur.setFilepath(filePath);
				vur.setTitle(task.getTitle());
				vur.setSelectedContactsArrayForSendingVMS(task
						.getSelectedContactsArrayForSendingVMS());
				vur.setPostOnFB(task.isPostOnFB());
				vur.setPostOnTwitter(task.isPostOnTwitter());

				Util.getLogVMSUploadrequest(0, TAG,
						"sendConversionStatusToUIAndDB()", vur);

				sendCPDataBC(context, null, intentFilter, vur, null,
						referenceId);
				String thumbImage = null;
				try {
					String inputFile = filePath;
					String ffmpegOutput = Util.getOptimisedFile(
							inputFile).getAbsolutePath();
					ffmpegOutput = ffmpegOutput
							+ VMSConstants.vmsOptimizedFileExtension;
					if (ffmpegOutput != null) {
						File temp = new File(ffmpegOutput);
						if (temp.exists()) {
							thumbImage = ffmpegOutput;
						}
					}

				} catch (Throwable th) {
					thumbImage = null;
				}

				Bitmap largeIcon = null;
				try {
					// A null or unreadable thumbnail path leaves largeIcon null, and the app logo
					// is shown instead.
					largeIcon = BitmapFactory.decodeFile(thumbImage);
				} catch (Throwable th) {
					LogUploader.addLog(TAG, th);
				}
				ReferenceId inboxRefId = new ReferenceId();
				inboxRefId.setId("id.inbox");
				inboxRefId.setParentId(new ReferenceId(ContentProviderManager
						.getPrimaryAccountFromDB(context).getAuth_id(), null));

				Intent notificationIntent = new Intent(context,
						OutboxActivity.class);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Bundle bundle = new Bundle();
				bundle.putParcelable("reference_id", inboxRefId);

				notificationIntent.putExtras(bundle);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and only
				// refreshes its extras.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				final Notification notification = new Notification(
						R.drawable.logo, "VMS", System.currentTimeMillis());
				// An ongoing notification cannot be dismissed by the user. It is removed only by
				// the cancel call below.
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.contentView = new RemoteViews(context
						.getPackageName(), R.layout.download_progress);
				notification.contentIntent = contentIntent;
				if (largeIcon == null) {
					notification.contentView.setImageViewResource(
							R.id.status_icon, R.drawable.logo);
				} else {
					notification.contentView.setImageViewBitmap(
							R.id.status_icon, largeIcon);
				}
				notification.contentView.setTextViewText(R.id.status_text,
						context.getString(R.string.outboxStatusOptimizing));
				notification.contentView.setProgressBar(R.id.status_progress,
						100, progress, false);

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// A single fixed ID means each update replaces the previous one, so only one
				// conversion notification is shown at a time.
				notificationManager.notify(
						VMSConstants.MEDIA_OPTIMIZATION_VMS_NOTIFICATION_BAR_ID,
						notification);

				// The notification is removed on done, on failure, or whenever progress is 100.
				// The thumbnail step reports 100, so its notification is cancelled right after
				// being posted.
				if ((UploadModeSendStep.CONVERSION_DONE == step
						|| UploadModeSendStep.CONVERSION_FAILED == step || 100 == progress)) {
					// delete notification
					notificationManager
							.cancel(VMSConstants.MEDIA_OPTIMIZATION_VMS_NOTIFICATION_BAR_ID);
				}

				// GA
				if ((UploadModeSendStep.CONVERSION_DONE == step)) {
					Provider.addEventToGA(context, "AppInternal",
							"ConversionDone",
							context.getString(R.string.app_name));
				}

				else if ((UploadModeSendStep.CONVERSION_FAILED == step)) {
					Provider.addEventToGA(context, "AppInternal",
							"ConversionFailed",
							context.getString(R.string.app_name));
				}

			}

			int getConversionProgress() {
				int progress = -1;
				// Returns -1 until both durations have been parsed as at least 1, so no progress
				// is reported before then and division by zero cannot happen.
				if (1 <= total_in_duration && 1 <= current_out_duration) {
					// For example, total 200 and current 50 give 25. Integer division truncates.
					// When current exceeds total the result goes above 100.
					return (int) ((current_out_duration * 100) / total_in_duration);
				}
				return progress;
			}

			boolean shouldKillTheProcess() {
				if (0 < total_in_duration && 0 < current_out_duration
						&& current_out_duration > total_in_duration) {
					return true;
				}
				return false;
			}
		}));
		// The task is queued before its thread starts because the thread treats a missing queue
		// entry as a cancellation. Starting first could let the thread find no entry and abort the
		// conversion.
		addFFmpegTask(newTask.getReferenceId().getUniqueID(), newTask);
		newTask.getConversionThread().start();
	}
	public static String isQuestionIdExists(Context context,
			ApplicationFormStructure ldata) {
		// Returns the answer of the first matching row, or null when no row matches.
		String localAnswer = null;
		Cursor c = context.getContentResolver().query(
				ColumnNames.CONTENT_STATOIL_FORMDATA_URI, null,
				"question_id = " + ldata.getQuestionID()
						+ " and question_datatype = ? and view_type = ?",
				new String[] { String.valueOf(ldata.getDataType()),
						String.valueOf(ldata.getTypeOfView()) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				localAnswer = c.getString(c.getColumnIndex("answer"));
			}
			c.close();
		}
		return localAnswer;
	}

	public static void insertUpdateQuestion(Context context,
			ApplicationFormStructure ldata) {
		ContentValues cValues = new ContentValues();
		// Only radio and textbox questions are stored. Any other view type returns without
		// writing.
		if (ldata.getTypeOfView().equalsIgnoreCase("radio")) { // RadioButton
																// Question
			cValues.put("answer", (ldata.getAnswerDataObject()
					.getAnswerForRadioQuestion()) + "");
		} else if (ldata.getTypeOfView().equalsIgnoreCase("textbox")) { // Text
																		// Question
			cValues.put("answer", ldata.getAnswerDataObject()
					.getAnswerforTextQuestion());
		} else {
			return;
		}
		// This is an upsert keyed on question id, data type and view type. An update changes only
		// the answer. An insert also writes the key columns.
		if (ContentProviderManager.isQuestionIdExists(context, ldata) != null) {
			context.getContentResolver()
					.update(
							ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
							cValues,
							"question_id = " + ldata.getQuestionID()
									+ " and question_datatype = ? and view_type = ?",
							new String[] {
									String.valueOf(ldata.getDataType()),
									String.valueOf(ldata.getTypeOfView()) });
		} else {
			cValues.put("question_datatype", ldata.getDataType());
			cValues.put("view_type", ldata.getTypeOfView());
			cValues.put("question_id", Long.valueOf(ldata.getQuestionID()));
			context.getContentResolver().insert(
					ColumnNames.CONTENT_STATOIL_FORMDATA_URI, cValues);
		}
	}

	public static String fetchDropDownValue(Context context,
			String dropDownDataType) {

		// Returns an empty string when no dropdown row exists for this data type.
		String dropDownValue = "";
		Cursor cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
				null, // projection
				"question_datatype = ? and view_type = 'dropdown'",
				new String[] { String.valueOf(dropDownDataType) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				dropDownValue = cursor.getString(cursor
						.getColumnIndex("answer"));
			}
			cursor.close();
		}
		return dropDownValue;
	}

	public static void insertUpdateDropDownValues(Context context,
			String dropDownValue1, String dropDownValue2) {
		ContentValues cValues = new ContentValues();
		// Each dropdown is a single fixed row keyed by its data type, with question_id 0. The row
		// is updated if present and inserted otherwise.
		Cursor cursor;
		// 1st Dropdown
		cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
				null, // projection
				"question_datatype = 'dropdown1' and view_type = 'dropdown'",
				null, null);
		cValues.put("answer", dropDownValue1);

		if (cursor != null && cursor.getCount() > 0) {
			context.getContentResolver()
					.update(
							ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
							cValues,
							"question_datatype = 'dropdown1' and view_type = 'dropdown'",
							null);
		} else {
			cValues.put("question_datatype", "dropdown1");
			cValues.put("view_type", "dropdown");
			cValues.put("question_id", 0);
			context.getContentResolver().insert(
					ColumnNames.CONTENT_STATOIL_FORMDATA_URI, cValues);
		}
		if (cursor != null) {
			cursor.close();
		}
		// 2nd Dropdown

		cValues = new ContentValues();
		cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
				null, // projection
				"question_datatype = 'dropdown2' and view_type = 'dropdown'",
				null, null);
		cValues.put("answer", dropDownValue2);

		if (cursor != null && cursor.getCount() > 0) {
			context.getContentResolver()
					.update(
							ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
							cValues,
							"question_datatype = 'dropdown2' and view_type = 'dropdown'",
							null);

		} else {
			cValues.put("question_datatype", "dropdown2");
			cValues.put("view_type", "dropdown");
			cValues.put("question_id", 0);
			context.getContentResolver().insert(
					ColumnNames.CONTENT_STATOIL_FORMDATA_URI, cValues);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private void getUserCountryDataAndSendBC(Context context,
			VMSCRequest vmscRequest) {
		LogUploader.addLog(TAG,
				"getUserCountryDataAndSendBC()  get data from db and BC");
		Country country = getUserCountryData(context);
		sendCPDataBC(context, null, vmscRequest.getIntentFilter(), country,
				Provider.class.getName(), vmscRequest.getReqId());
	}

	private Country getUserCountryData(Context context) {
		// Only the first row is read. The result stays null when the cursor is null or empty.
		Country country = null;
		Cursor cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_MY_COUNTRY_URI,
				null, // projection
				null, // selection
				null, // selection args
				null); // sort order

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				country = new Country();
				country
						.setmCountryCode(cursor.getString(cursor
								.getColumnIndex("country_code")));
				country
						.setmCountryName(cursor.getString(cursor
								.getColumnIndex("country_name")));
				country.setmFlag(cursor.getString(cursor
						.getColumnIndex("flag")));
				country.setmIDD(cursor.getString(cursor
						.getColumnIndex("idd")));
				country.setmIsoCountryCode(cursor.getString(cursor
						.getColumnIndex("iso_country_code")));
				country.setmLang(cursor.getString(cursor
						.getColumnIndex("lang")));
				country.setmMask(cursor.getString(cursor
						.getColumnIndex("mask")));
				country.setmMinimumLength(cursor.getString(cursor
						.getColumnIndex("minimum_length")));
				country.setmNDD(cursor.getString(cursor
						.getColumnIndex("ndd")));
				country.setmSMSNumber(cursor.getString(cursor
						.getColumnIndex("shortcodes")));
				country.setmVmsc(cursor.getString(cursor
						.getColumnIndex("vmsc")));
			}
			cursor.close();
		}
		return country;
	}
}
