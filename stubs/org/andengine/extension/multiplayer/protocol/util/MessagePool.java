// Stands in for AndEngine's multiplayer extension: MessagePool (message instances by flag, reused after recycling).
package org.andengine.extension.multiplayer.protocol.util;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

public class MessagePool<T extends IMessage> {
	private final Map<Short, Class<? extends T>> mClasses = new HashMap<Short, Class<? extends T>>();
	private final Map<Short, ArrayDeque<T>> mFree = new HashMap<Short, ArrayDeque<T>>();

	public synchronized void registerMessage(final short pFlag, final Class<? extends T> pMessageClass) {
		this.mClasses.put(pFlag, pMessageClass);
		this.mFree.put(pFlag, new ArrayDeque<T>());
	}

	public synchronized T obtainMessage(final short pFlag) {
		final Class<? extends T> messageClass = this.mClasses.get(pFlag);
		if (messageClass == null) {
			throw new IllegalArgumentException("No message registered for flag " + pFlag);
		}
		final T free = this.mFree.get(pFlag).poll();
		if (free != null) {
			return free;
		}
		try {
			return messageClass.getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + messageClass.getName(), e);
		}
	}

	public synchronized void recycleMessage(final T pMessage) {
		final ArrayDeque<T> free = this.mFree.get(pMessage.getFlag());
		if (free != null) {
			free.push(pMessage);
		}
	}
}
