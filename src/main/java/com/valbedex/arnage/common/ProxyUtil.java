package com.valbedex.arnage.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Duck-typed bridge to the core library's objects, which come from another class loader and so
 * cannot implement the client's interfaces. Each call on the proxy goes to the target's public
 * method of the same name and arity; a returned object that is not of the declared interface type
 * is proxied to it in turn. A call the target has no method for throws.
 */
public class ProxyUtil
{
	private static class Forwarder implements InvocationHandler
	{
		private final Object mTarget;

		Forwarder(Object target)
		{
			mTarget = target;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			int arity = (args == null) ? 0 : args.length;
			Method found = null;

			// Same name and arity; among overloads, the one with the very same parameter types.
			for (Method m : mTarget.getClass().getMethods())
				if (m.getName().equals(method.getName()) && m.getParameterTypes().length == arity
						&& (found == null || Arrays.equals(m.getParameterTypes(), method.getParameterTypes())))
					found = m;
			if (found == null)
				throw new NoSuchMethodException(mTarget.getClass().getName() + "." + method.getName());

			Object result;
			try
			{
				result = found.invoke(mTarget, args);
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
			Class<?> type = method.getReturnType();
			return (result != null && type.isInterface() && !type.isInstance(result)) ? newInstance(result, type) : result;
		}
	}

	public static <T> T newInstance(Object target, Class<T> iface)
	{
		return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, new Forwarder(target)));
	}

	/**
	 * The core object behind a proxy made by newInstance.
	 */
	public static Object getProxified(Object proxy)
	{
		return ((Forwarder) Proxy.getInvocationHandler(proxy)).mTarget;
	}
}
