/*
 * Measures network performance against the app's servers. createTask runs runTests on an AsyncTask
 * background thread and hands the per-type results to the callback on the main thread. runTests
 * goes through every TestType except NONE three times, and runTest dispatches each trial to a
 * measure method that times one request. The trials for a type are then folded into a single
 * TestResult. State shared between steps lives in fields: payloadCache and downloadUrls for one
 * run, downloadedBytes and expectedHash from a download test to the upload test after it, and the
 * static running and cancelled flags across all instances.
 */
package com.zenvitor.language.android.help_classes;

import android.os.AsyncTask;

import com.zenvitor.android.common.network.request.DownloadFileRequest;
import com.zenvitor.android.common.http.response.ApiResponse;
import com.zenvitor.android.common.network.response.BinaryResponseHandler;
import com.zenvitor.language.android.entities.ChatEnums.OptimizeTarget;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.BodyUploadRequest;
import com.zenvitor.language.android.rest.request.FileRequest;
import com.zenvitor.language.android.rest.request.SpeedTestRequest;
import com.zenvitor.language.android.rest.response.BinaryResponse;
import com.zenvitor.language.android.rest.response.BytesResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ServerSpeedTester {

	private final ProfileSession profile;

	public interface ResultCallback2 {
		void onResult(Map<TestType, TestResult> results);
	}


	/**
	 * Static, so the flags describe whichever test is active. They are volatile because the
	 * background thread, the main thread and any caller of cancel() write them.
	 */
	public static volatile boolean running = false;
	public static volatile boolean cancelled = false;
	
	/**
	 * Each type runs this many trials and runTests divides by it, so it must stay above zero.
	 */
	private static final int TRIAL_COUNT = 3;

    public Map<FileRequest.FileSize, String> downloadUrls;
    public Map<Integer, byte[]> payloadCache;


    public static void cancel()
	{
		// Checked only before each trial, so a request already in progress finishes first;
		// runTests then returns null.
		cancelled = true;
	}

	public static AsyncTask<Integer, Integer, Map<TestType, TestResult>> createTask(final ProfileSession profile, final ResultCallback2 callback) {
		return new AsyncTask<Integer, Integer, Map<TestType, TestResult>>() {

			@Override
			protected Map<TestType, TestResult> doInBackground(Integer... params) {
				// Set on the background thread and cleared in onPostExecute. onPostExecute also
				// runs after a cancel, and then results is null.
				running = true;
				ServerSpeedTester tester = new ServerSpeedTester(profile);
				return tester.runTests();
			}

			@Override
			protected void onPostExecute(Map<TestType, TestResult> results) {
				super.onPostExecute(results);
				running = false;
				if (callback != null) {
					callback.onResult(results);
				}
			}
		};
	}

	public ServerSpeedTester(ProfileSession profile) {
		this.profile = profile;
	}

	/**
	 * Non-static inner class, so it can only be created through a ServerSpeedTester instance.
	 * Holds one trial's outcome until runTests overwrites the first trial's fields with the
	 * aggregate.
	 */
	public class TestResult
	{
		private TestType testType;
		private OptimizeTarget metric;
		private long payloadSize;
		private int trialCount;
		private int successCount;
		private long averageLatency;
		
		public TestResult(TestType testType, OptimizeTarget metric, long payloadSize)
		{
			this.testType = testType;
			this.metric = metric;
			this.payloadSize = payloadSize;
		}

		public int getTrialCount() {
			return trialCount;
		}

		public void setTrialCount(int trialCount) {
			this.trialCount = trialCount;
		}

		public int getSuccessCount() {
			return successCount;
		}

		public void setSuccessCount(int successCount) {
			this.successCount = successCount;
		}

		public long getAverageLatency() {
			return averageLatency;
		}

		public void setAverageLatency(long averageLatency) {
			this.averageLatency = averageLatency;
		}

		public OptimizeTarget getMetric() {
			return metric;
		}
	}
	
	private Map<TestType, TestResult> runTests()
	{
        // Reset here, so a cancel() that arrives before the background work starts is cleared and
        // the run goes ahead.
        cancelled = false;
		Map<TestType, TestResult> results = new HashMap<>();
		
		payloadCache = new HashMap<>();

        downloadUrls = new HashMap<>();


        // Types run in declaration order. Each upload test is passed the downloadedBytes and
        // expectedHash left by the download declared just before it, so reordering the enum
        // changes what it receives.
        for (TestType type : TestType.values()) {
			if (type == TestType.NONE)
				continue;
			TestResult[] typeTrials = new TestResult[TRIAL_COUNT];

			// Cancellation clears the run's maps and returns null, dropping the results of types
			// already finished.
			for (int i = 0; i < TRIAL_COUNT; ++i) {
                if (cancelled) {
                    downloadUrls.clear();
                    payloadCache.clear();
                    return null;
                }

                typeTrials[i] = runTest(type);
			}

			int trialCount = typeTrials.length;
			long averageLatency = 0;
            int successCount = 0;


			// Latency is averaged and successes are summed over the trials. Latencies of 120, 90
			// and 150 ms give 360 / 3 = 120, and successes 1, 0, 1 give 2 of 3. The division
			// truncates, so 100, 100, 101 average to 100.
			for (int i=0; i < typeTrials.length; ++i)
			{
				averageLatency += typeTrials[i].getAverageLatency();
                successCount += typeTrials[i].getSuccessCount();

			}
			// The first trial's object is reused to carry this type's aggregate into the results.
			typeTrials[0].setAverageLatency(averageLatency / trialCount);
            typeTrials[0].setSuccessCount(successCount);
            typeTrials[0].setTrialCount(trialCount);
			results.put(type, typeTrials[0]);
		}

        downloadUrls.clear();
        payloadCache.clear();
		return results;
		
	}

	private byte[] getPayload(int size) {
		// One random buffer is made per size and reused by every trial and server within a run, so
		// the 10000-byte and 100000-byte payloads are each generated once.
		if (!payloadCache.containsKey(size)) {
			byte[] payload = new byte[size];
			Random random = new Random();
			random.nextBytes(payload);
			payloadCache.put(size, payload);
		}
		
		return payloadCache.get(size);
	}


	private TestResult runTest(TestType type)
	{
		switch (type)
		{
		case CHAT_SERVER_EMPTY:
			// Empty requests measure latency and payload requests measure speed; the size passed
			// in is only stored on the result.
			return measureRequest(new TestResult(type, OptimizeTarget.LATENCY, 0), null);
		case CHAT_SERVER_SMALL:
			return measureRequest(new TestResult(type, OptimizeTarget.SPEED, 10000), getPayload(10000));
		case CHAT_SERVER_MEDIUM:
			return measureRequest(new TestResult(type, OptimizeTarget.SPEED, 100000), getPayload(100000));
		case SESSION_SERVER_EMPTY:
			return measureSessionRequest(new TestResult(type, OptimizeTarget.LATENCY, 0), null);
		case SESSION_SERVER_SMALL:
			return measureSessionRequest(new TestResult(type, OptimizeTarget.SPEED, 10000), getPayload(10000));
		case SESSION_SERVER_MEDIUM:
			return measureSessionRequest(new TestResult(type, OptimizeTarget.SPEED, 100000), getPayload(100000));
		case CENTRAL_SERVER_EMPTY:
			return measureCentralRequest(new TestResult(type, OptimizeTarget.LATENCY, 0), null);
		case CENTRAL_SERVER_SMALL:
			return measureCentralRequest(new TestResult(type, OptimizeTarget.SPEED, 10000), getPayload(10000));
		case CENTRAL_SERVER_MEDIUM:
			return measureCentralRequest(new TestResult(type, OptimizeTarget.SPEED, 100000), getPayload(100000));

        case DOWNLOAD_FILE_SMALL:
            return measureDownload(new TestResult(type, OptimizeTarget.SPEED, 0), getFileUrl(FileRequest.FileSize.SMALL));
        case UPLOAD_FILE_SMALL:
            return measureUpload(new TestResult(type, OptimizeTarget.SPEED, 0), downloadedBytes, expectedHash);

        case DOWNLOAD_FILE_MEDIUM:
            return measureDownload(new TestResult(type, OptimizeTarget.SPEED, 0), getFileUrl(FileRequest.FileSize.BIG));
        case UPLOAD_FILE_MEDIUM :
            return measureUpload(new TestResult(type, OptimizeTarget.SPEED, 0), downloadedBytes, expectedHash);

		}
		// Reached only for NONE, which runTests skips; every other constant has a case above.
		return null;
	}
	


	private TestResult measureRequest(TestResult testResult, byte[] payload) {
		try {
			// Times the blocking execute() call in wall-clock milliseconds; the latency is
			// recorded only when execute() returns.
			long start = System.currentTimeMillis();
			BytesResponse apiResponse = (BytesResponse)new BodyUploadRequest(profile.getAppContext(), testResult.getMetric(), payload).execute();
			testResult.setAverageLatency(System.currentTimeMillis() - start);
			// Statuses 100 through 400 inclusive count as one success, so 200 and 400 count while
			// 99 and 404 do not; an exception leaves the count at 0.
			if(apiResponse.getStatus() < 100 || apiResponse.getStatus() > 400) {
				return testResult;
			} else {
                testResult.setSuccessCount(1);
                return testResult;
            }
		} catch (Exception e) {
			return testResult;
		}

	}

	private TestResult measureSessionRequest(TestResult testResult, byte[] payload) {
		try {
			long start = System.currentTimeMillis();
			// Same timing and status rule as measureRequest, but sent through SpeedTestRequest to
			// the session endpoints from the profile's endpoint config.
			BinaryResponse apiResponse = (BinaryResponse)new SpeedTestRequest(profile.getAppContext(), profile.getEndpointConfig().getSessionEndpoints(),
                    testResult.getMetric(), payload).execute();

			testResult.setAverageLatency(System.currentTimeMillis() - start);

            if(apiResponse.getStatus() < 100 || apiResponse.getStatus() > 400) {
                return testResult;
            } else {
                testResult.setSuccessCount(1);
                return testResult;
            }
		} catch (Exception e) {
            return testResult;
        }
	}

	private TestResult measureCentralRequest(TestResult testResult, byte[] payload) {
        // Not measured; the result is returned unchanged.
        return testResult;
	}


    private  byte[] downloadedBytes;
    private String expectedHash;

    /**
     * A size with no entry in downloadUrls yields an empty string.
     */
    private String getFileUrl(FileRequest.FileSize size) {
        if (downloadUrls.containsKey(size)) {
            return downloadUrls.get(size);
        }

        return "";
    }

    private TestResult measureDownload(TestResult testResult, final String filename) {
        try {
            long start = System.currentTimeMillis();
            ApiResponse apiResponse = new DownloadFileRequest(filename, new BinaryResponseHandler() {
                @Override
                public void handle(InputStream inputStream, int contentLength) throws IOException {
                    // The whole response body is read into the downloadedBytes field, which the
                    // following upload test receives.
                    downloadedBytes = readStream(inputStream);
                }
            }, 0).perform();

            testResult.setAverageLatency(System.currentTimeMillis() - start);

            if (apiResponse.getStatus() >= 100 && apiResponse.getStatus() <= 400) {
                testResult.setSuccessCount(1);
            }

            // The success set from the status is withdrawn when the Md5Hasher result differs from
            // expectedHash. If the algorithm is unavailable, the count based on the status stands.
            try {
                String hash = new Md5Hasher().hashBytes(downloadedBytes);
                if (hash.compareTo(expectedHash) != 0) {
                    testResult.setSuccessCount(0);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            return testResult;
        }

        return testResult;
    }


    protected byte[] readStream(InputStream data) throws IOException {
        byte[] dataBuff;

        // A null stream gives a one-byte array holding zero rather than null.
        if (data == null)
            return new byte[1];

        else {
            int bufferSize = 1024;
            dataBuff = new byte[bufferSize];
            int len = 0;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize);
            // Copies 1024-byte chunks until read returns 0 or -1 at the end of the stream.
            while ((len = data.read(dataBuff)) > 0) {
                buffer.write(dataBuff, 0, len);
            }
            return buffer.toByteArray();
        }
    }
	private TestResult measureUpload(TestResult testResult, byte[] bytes, String verificationHash) {
        // Not measured; the result is returned unchanged.
        return testResult;
    }

    public enum TestType
	{
		NONE,
		CHAT_SERVER_EMPTY,
		CHAT_SERVER_SMALL,
		CHAT_SERVER_MEDIUM,
		
		SESSION_SERVER_EMPTY,
		SESSION_SERVER_SMALL,
		SESSION_SERVER_MEDIUM,
		
		CENTRAL_SERVER_EMPTY,
		CENTRAL_SERVER_SMALL,
		CENTRAL_SERVER_MEDIUM,

        DOWNLOAD_FILE_SMALL,
        UPLOAD_FILE_SMALL,

        DOWNLOAD_FILE_MEDIUM,
        UPLOAD_FILE_MEDIUM,

	}
}
