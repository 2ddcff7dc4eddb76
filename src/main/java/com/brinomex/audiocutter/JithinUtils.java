package com.brinomex.audiocutter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;

/**
 * Binds activities to VideoToAudioService and keeps one shared interface in sService.
 */
public class JithinUtils {

	/**
	 * Keyed by the ContextWrapper made for each bind, so each token maps to exactly one delegate.
	 */
	private static HashMap<Context, ServiceConnectionDelegate> connectionsByContext = new HashMap<Context, ServiceConnectionDelegate>();
	public static VideoToAudioInterface sService = null;


	/**
	 * Used to establish a connection with a service.
	 *
	 * @param context
	 *            The {@link Activity} to use.
	 * @param callback
	 *            The {@link ServiceConnection} to use.
	 * @return The new instance of {@link ServiceToken}, or null if binding failed.
	 */
	public static ServiceToken bindToService(final Activity context, final ServiceConnection callback) {
		context.getParent();
		final ContextWrapper cw = new ContextWrapper(context);
		// Starting the service first keeps it alive beyond the binding. Binding with flags 0 does
		// not create it.
		cw.startService(new Intent(cw, VideoToAudioService.class));
		final ServiceConnectionDelegate delegate = new ServiceConnectionDelegate(callback);
		// Returns null when binding fails. The started service still runs.
		if (!cw.bindService(new Intent(cw, VideoToAudioService.class), delegate, 0)) {
			return null;
		}
		connectionsByContext.put(cw, delegate);
		return new ServiceToken(cw);
	}

	/**
	 * Used to unbind from a service.
	 *
	 * @param token
	 *            The {@link ServiceToken} to unbind from.
	 */
	public static void unbindFromService(final ServiceToken token) {
		if (token == null) {
			return;
		}
 		final ContextWrapper cw = token.context;
		// remove makes a repeated unbind with the same token return early.
		final ServiceConnectionDelegate delegate = connectionsByContext.remove(cw);
		if (delegate == null) {
			return;
		}
		cw.unbindService(delegate);
		// sService is cleared only once no bindings remain.
		if (connectionsByContext.isEmpty()) {
 			sService = null;
		}
	}


	/**
	 * This is a wrapper class that {@link ServiceConnection} callbacks to use
	 * with the bind/unbind methods.
	 */
	private static class ServiceConnectionDelegate implements ServiceConnection {

		ServiceConnection delegate;

		/**
		 * Sole constructor which needs to take another instance of
		 * {@link ServiceConnection}.
		 */
		ServiceConnectionDelegate(final ServiceConnection onService) {
			delegate = onService;
		}

		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {
			 // sService is set before forwarding, so the callback can already use it.
			 sService = VideoToAudioInterface.Stub.asInterface(service);
			if (delegate != null) {
				delegate.onServiceConnected(className, service);
			}
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			if (delegate != null) {
				delegate.onServiceDisconnected(className);
			}
			sService = null;
		}
	}

	/**
	 * This class is used to describe a token that represents a service.
	 */
	public static class ServiceToken
	{
		ContextWrapper context;

		ServiceToken(final ContextWrapper context) {
			this.context = context;
		}
	}

}
