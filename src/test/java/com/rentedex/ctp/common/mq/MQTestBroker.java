/*
 * Brings up MQHandler once per test JVM and gives tests an Inbox receiver to subscribe with. start
 * first calls send and subscribe while MQ is still off and keeps the BusinessExceptions for
 * MQHandlerTest to check. It then points the mq.config system properties at a free port,
 * initializes MQHandler on a separate thread with a time limit, and puts the properties back. The
 * static started flag is read and set under the class lock, so later calls return at once.
 */
package com.rentedex.ctp.common.mq;

import static org.junit.Assert.assertNotNull;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts MQHandler with its embedded broker once per test JVM, on a free localhost port given
 * through the settings, after the start step that trusts map and object payloads. MQHandler's
 * state is static, so before starting it records what sending and subscribing do while MQ is
 * off, whichever test class comes first.
 */
public class MQTestBroker {
	/**
	 * Set only if that call threw a BusinessException; it stays null if the call went through.
	 */
	static BusinessException sendWhenOff;
	static BusinessException subscribeWhenOff;
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		try {
			MQHandler.sendQueueTextMessage("test.off", "k", "t");
		} catch (BusinessException e) {
			sendWhenOff = e;
		}
		try {
			MQHandler.subscribe(ChannelTypeEnum.QUEUE, "test.off", new Inbox());
		} catch (BusinessException e) {
			subscribeWhenOff = e;
		}
		// Port 0 lets the OS pick a free port; the socket is closed so the broker can bind that
		// port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// Previous values, possibly null, kept for restoring afterwards.
		String status = System.getProperty("mq.config.status");
		String connection = System.getProperty("mq.config.connection");
		System.setProperty("mq.config.status", "on");
		System.setProperty("mq.config.connection", "tcp://localhost:" + port);
		new MQTrustedPackagesInitializer().initialize();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			// failover connections wait for the broker: bound the start
			executor.submit(MQHandler::initialize).get(60, TimeUnit.SECONDS);
		} finally {
			// Runs even when get times out or fails: shutdownNow interrupts a start that is still
			// waiting, and the properties are put back.
			executor.shutdownNow();
			// a Spring context built later must not start a second broker
			restore("mq.config.status", status);
			restore("mq.config.connection", connection);
		}
		// Reached only after a successful start, so after a failed start the next caller tries
		// again.
		started = true;
	}

	private static void restore(String name, String value) {
		// System.setProperty rejects a null value, so a property that was unset before is cleared
		// instead.
		if (value == null) {
			System.clearProperty(name);
		} else {
			System.setProperty(name, value);
		}
	}

	/** Collects what a subscription receives. */
	public static class Inbox implements MessageReceiver {
		/**
		 * Unbounded and thread-safe: broker threads add messages while the test thread polls.
		 */
		private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

		@Override
		public void process(Message message) {
			received.add(message);
		}

		@Override
		public void processBatch(List<Message> messageList) {
			received.addAll(messageList);
		}

		/** The next message, failing after 10 seconds without one. */
		public Message next() throws InterruptedException {
			// poll returns null after 10 seconds without a message, and the assertion turns that
			// into a test failure with this message.
			Message message = received.poll(10, TimeUnit.SECONDS);
			assertNotNull("no message within 10 s", message);
			return message;
		}
	}
}
