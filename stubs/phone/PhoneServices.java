/*
 * Phone stand-in (stubs/): the device's part in running the app's services. Robolectric records
 * bindService, startService and stopService but runs no service; this shadow of ContextImpl does
 * what Android does with a service that the manifest declares: it is created on the first bind or
 * start, a bind is answered later on the main thread with the service's own binder from onBind,
 * a start delivers onStartCommand, and once it is stopped and nothing is bound it is destroyed.
 */
package phone;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PhoneServices extends ShadowContextImpl
{
	/** A created service: its controller, its binder once bound, whether it is started, who is bound. */
	private static final class Running
	{
		ServiceController<? extends Service> controller;
		IBinder binder;
		boolean started;
		final Set<ServiceConnection> connections = new HashSet<>();
	}

	/** The services of each run of the app. */
	private static final Map<Application, Map<ComponentName, Running>> services = new WeakHashMap<>();

	private static int lastStartId;

	private static Map<ComponentName, Running> services()
	{
		return services.computeIfAbsent(RuntimeEnvironment.getApplication(), app -> new HashMap<>());
	}

	/** The live instance of a service, or null when none is running. */
	public static <T extends Service> T running(Class<T> type)
	{
		for (Running service : services().values())
			if (type.isInstance(service.controller.get()))
				return type.cast(service.controller.get());
		return null;
	}

	/** The service that the intent names, created if asked for and declared in the manifest. */
	private static Running find(Intent intent, boolean create)
	{
		Running service = services().get(intent.getComponent());
		if (service == null && create
				&& RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null)
		{
			service = new Running();
			try
			{
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				service.controller = Robolectric.buildService(type, intent).create();
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
			services().put(intent.getComponent(), service);
		}
		return service;
	}

	private static void destroyIfUnused(Running service)
	{
		if (!service.started && service.connections.isEmpty())
		{
			services().values().remove(service);
			service.controller.destroy();
		}
	}

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags)
	{
		Running service = find(intent, true);
		if (service == null)
			return false;
		service.connections.add(connection);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (service.binder == null)
				service.binder = service.controller.get().onBind(intent);
			connection.onServiceConnected(intent.getComponent(), service.binder);
		});
		return true;
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection connection)
	{
		for (Running service : services().values().toArray(new Running[0]))
			if (service.connections.remove(connection))
				destroyIfUnused(service);
	}

	@Implementation
	@Override
	protected ComponentName startService(Intent intent)
	{
		Running service = find(intent, true);
		if (service == null)
			return null;
		service.started = true;
		service.controller.withIntent(intent).startCommand(0, ++lastStartId);
		return intent.getComponent();
	}

	@Implementation
	@Override
	protected boolean stopService(Intent intent)
	{
		Running service = find(intent, false);
		if (service == null)
			return false;
		service.started = false;
		destroyIfUnused(service);
		return true;
	}
}
