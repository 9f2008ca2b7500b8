/*
 * Resolves a Typeface for a font entry and reports it to a FontResultCallback. A provider entry
 * first tries an installed family by name. If none matches, it makes a font-provider request that
 * either blocks the caller, with or without a timeout, or runs on FontRequestWorker's executor
 * with duplicate requests merged. A resource entry is loaded by the SDK-specific typefaceImpl
 * picked in the static block. Non-null results are stored in typefaceCache under a createCacheKey
 * key, except an installed-family match, which returns early.
 */
package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.browser3.DownloadNameTask;
import app.browser3.StringDecoder;
import compat.TypefaceCallbackRunnable;
import app.dispatch.DispatchTask;
import app.task.ActionTask;
import app.task.TaskPayload;

import pipe.ResultPipe;

import callbacks.FontResultCallback;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

import config.AppConfig;

import entries.FontEntry;
import entries.ProviderEntry;
import entries.ResourceEntry;

import provider.FontFetchResult;
import provider.FontRequest;
import provider.FontRequestWorker;
import async.ResultCallable;
import async.ResultHolder;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class FontLoader {

    /**
     * Chosen once in the static initializer from the SDK level and used for every resource entry.
     */
    public static AppConfig typefaceImpl;
    /**
     * Holds at most 16 typefaces, evicting the least recently used when a seventeenth is added.
     */
    public static final LruCache typefaceCache = new LruCache(16);

    public static Typeface loadTypeface(Context context, FontEntry entry, Resources resources, int resourceId, String fontResPath, int cookie, int style,
            FontResultCallback fontResultCallback) {
        Typeface typeface;
        FontResultCallback callback = fontResultCallback;

        boolean isNewRequest = true;
        if (entry instanceof ProviderEntry) {
            ProviderEntry providerEntry = (ProviderEntry) entry;
            // fetchStrategy 0 makes the caller wait for the result; any other value takes the
            // asynchronous path.
            boolean isBlocking = providerEntry.fetchStrategy == 0;
            int timeout = providerEntry.timeout;
            String familyName = providerEntry.familyName;
            Typeface systemFont = null;
            // Typeface.create returns the default face for an unknown family name, so a result
            // equal to the default counts as no match and the provider request is used instead.
            if (familyName != null && !familyName.isEmpty()) {
                systemFont = Typeface.create(familyName, Typeface.NORMAL);
                Typeface defaultFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                if (systemFont == null || systemFont.equals(defaultFont)) {
                    systemFont = null;
                }
            }
            if (systemFont == null) {
                Handler handler = new Handler(Looper.getMainLooper());

                TaskPayload task = new TaskPayload(24, false);
                task.callback = callback;

                FontRequest request = providerEntry.request;
                // The pipe wraps the payload, which holds the caller's callback, together with the
                // main-thread handler. The timeout failure below is posted through these two
                // fields.
                ResultPipe resultPipe = new ResultPipe(task, handler, 13 /*mode*/, false);
                if (isBlocking) {
                    LruCache cache = FontRequestWorker.cache;
                    String identifier = request.identifier;
                    emptyString();
                    trace("", "");
                    // The worker cache key is built from the request identifier and the style, so
                    // each style of one font gets its own entry in FontRequestWorker.cache.
                    String id = identifier;
                    id += "";
                    id += style;

                    typeface = (Typeface) FontRequestWorker.cache.get(id);
                    if (typeface == null) {
                        // A timeout of -1 fetches on the calling thread with no limit. Otherwise
                        // the fetch runs on the worker executor, and the caller waits at most
                        // timeout milliseconds.
                        if (timeout == -1) {
                            FontFetchResult fetchResult = FontRequestWorker.request(id, context, request, style);

                            resultPipe.deliver(fetchResult);
                            typeface = fetchResult.typeface;
                        }
                        else {
                            ResultCallable resultCallable = new ResultCallable(id, context, request, style, 0);
                            try {
                                Future future = FontRequestWorker.executor.submit(resultCallable);
                                Object result;
                                try {
                                    result = future.get(timeout, TimeUnit.MILLISECONDS);
                                } catch (ExecutionException e) {
                                    // A failure inside the worker is rethrown unchecked. A timeout
                                    // is turned into InterruptedException, so it shares the catch
                                    // below with a real interrupt.
                                    throw new RuntimeException(e);
                                } catch (TimeoutException e) {
                                    emptyString();
                                    trace("", "");
                                    throw new InterruptedException(StringDecoder.decode(""));
                                }
                                FontFetchResult fetchResult = (FontFetchResult) result;
                                resultPipe.deliver(fetchResult);
                                typeface = fetchResult.typeface;
                            } catch (InterruptedException e) {
                                // Timed out or interrupted: report the failure on the pipe's handler
                                TaskPayload payload = (TaskPayload) resultPipe.payload;
                                ((Handler) resultPipe.handler).post(new DispatchTask(payload, -3));
                            }
                        }
                    }
                    else {
                        // On a cache hit, the typeface is returned at once, and the callback is
                        // still notified later through an ActionTask posted to the main thread.
                        handler.post(new ActionTask(task, typeface, 12 /*mode*/, false));
                    }
                }
                else {
                    LruCache cache = FontRequestWorker.cache;
                    String identifier = request.identifier;
                    emptyString();
                    trace("", "");
                    String id = identifier;
                    id += "";
                    id += style;

                    typeface = (Typeface) FontRequestWorker.cache.get(id);
                    if (typeface == null) {
                        ResultHolder resultHolder = new ResultHolder(0, resultPipe);

                        Object lock = FontRequestWorker.lock;
                        // The lock makes the check-and-register step atomic. If a fetch for this
                        // key is already pending, this caller's holder joins its reply list and no
                        // second fetch starts; otherwise a new list is created and this caller
                        // starts the fetch.
                        synchronized (lock) {
                            SimpleArrayMap simpleArrayMap = FontRequestWorker.pendingReplies;
                            ArrayList arrayList = (ArrayList) simpleArrayMap.getOrDefault(id, null);
                            if (arrayList != null) {
                                arrayList.add(resultHolder);
                                isNewRequest = false;
                            }
                            else {
                                arrayList = new ArrayList<>();
                                arrayList.add(resultHolder);
                                simpleArrayMap.put(id, arrayList);
                            }
                        }

                        if (isNewRequest) {
                            ResultCallable resultCallable = new ResultCallable(id, context, request, style, 1);
                            ThreadPoolExecutor threadPoolExecutor = FontRequestWorker.executor;

                            ResultHolder resultHolder1 = new ResultHolder(1, id);
                            // Replies go to the current thread's looper when it has one and to the
                            // main looper otherwise.
                            Handler handler1 = Looper.myLooper() == null ? new Handler(Looper.getMainLooper()) : new Handler();

                            DownloadNameTask downloadTask = new DownloadNameTask();
                            downloadTask.activity = resultCallable;
                            downloadTask.url = resultHolder1;
                            downloadTask.host = handler1;

                            // typeface stays null on this path, so the method returns null, caches
                            // nothing, and leaves the result to the queued holders.
                            threadPoolExecutor.execute(downloadTask);
                        }
                    }
                    else {
                        handler.post(new ActionTask(task, typeface, 12 /*mode*/, false));
                    }
                }
            }
            else {
                // An installed family matched, so the callback is posted on the main thread and
                // the face is returned at once, bypassing typefaceCache.
                Looper looper = Looper.getMainLooper();
                Handler handler2 = new Handler(looper);

                TypefaceCallbackRunnable callbackRunnable = new TypefaceCallbackRunnable(callback, 1 /*mode*/, systemFont);
                handler2.post(callbackRunnable);
                emptyString();
                return systemFont;
            }
        }
        else {
            ResourceEntry resourceEntry = (ResourceEntry)entry;
            typeface = typefaceImpl.loadFont(context, resourceEntry, resources, style);
            Looper mainLooper = Looper.getMainLooper();
            Handler handler = new Handler(mainLooper);
            if (typeface != null) {
                TypefaceCallbackRunnable callbackRunnable = new TypefaceCallbackRunnable(callback, 1 /*mode*/, typeface);
                handler.post(callbackRunnable);
            }
            else {
                // Success is posted to the main thread, but failure is reported synchronously on
                // the calling thread.
                callback.onFailure();
            }
        }

        // Only non-null results reach typefaceCache, so a failed load leaves no entry.
        if (typeface != null) {
            String key = FontLoader.createCacheKey(resources, resourceId, fontResPath, cookie, style);
            typefaceCache.put(key, typeface);
        }
        emptyString();
        return typeface;
    }

    public static String createCacheKey(Resources res, int id, String path, int cookie, int style) {
        // Joins package name, path, cookie, resource id and style with '-' (char 45). For example,
        // package app, path res/font/a.ttf, cookie 0, id 42 and style 1 give
        // app-res/font/a.ttf-0-42-1.
        StringBuilder builder = new StringBuilder(res.getResourcePackageName(id));
        char c = 45;
        builder.append(c);
        builder.append(path);
        builder.append(c);
        builder.append(cookie);
        builder.append(c);
        builder.append(id);
        builder.append(c);
        builder.append(style);
        String key = builder.toString();
        emptyString();
        return key;
    }

    public static void trace(String tag, String message) {}

    public static String emptyString() {
        return "";
    }

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        // API 29, 28 and 26 each get their own implementation. API 24 and 25 use ScrollHelper only
        // if its fontMethod was found, logging a warning otherwise, and every remaining case falls
        // back to ScrollTask.
        if (sdkInt >= 29) {
            typefaceImpl = new FontApi29();
        }
        else if (sdkInt >= 28) {
            typefaceImpl = new FontApi28();
        }
        else if (sdkInt >= 26) {
            typefaceImpl = new FontApi26();
        }
        else if (sdkInt >= 24) {
            if (ScrollHelper.fontMethod == null) {
                emptyString();
                String tag = StringDecoder.decode("");
                emptyString();
                String message = StringDecoder.decode("");
                Log.w(tag, message);
            }
            if (ScrollHelper.fontMethod != null) {
                typefaceImpl = new ScrollHelper();
            }
            else {
                typefaceImpl = new ScrollTask();
            }
        }
        else {
            typefaceImpl = new ScrollTask();
        }
        emptyString();
    }
}
