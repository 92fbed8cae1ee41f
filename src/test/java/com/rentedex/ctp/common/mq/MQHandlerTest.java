/*
 * Exercises MQHandler's static send and subscribe calls over real queues and topics of an embedded
 * ActiveMQ broker, which MQTestBroker starts once before the first test. Each test subscribes an
 * Inbox on a fresh channel and sends a text, map or object payload. It then blocks on Inbox.next
 * to read the payload back as the matching Message subtype with its key. Subscriptions are always
 * made before sending, so topic subscribers are present when a message is published. The first
 * test only reads the errors MQTestBroker recorded before the broker came up.
 */
package com.rentedex.ctp.common.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.mq.MQTestBroker.Inbox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQQueue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MQHandler against the embedded ActiveMQ broker started on a free localhost port.
 */
public class MQHandlerTest {
	/**
	 * Compared verbatim with the BusinessException message MQHandler throws while MQ is off.
	 */
	private static final String NOT_INITIALISED = "MQ相关组件未初始化，请检查是否开启";

	/**
	 * MQTestBroker.start returns at once if another test class already started it, so one broker
	 * serves the whole JVM.
	 */
	@BeforeClass
	public static void startBroker() throws Exception {
		MQTestBroker.start();
	}

	/** Channel names are new each run: the broker keeps undelivered queue messages on disk. */
	private static String channel() {
		return "test." + UUID.randomUUID();
	}

	private static Inbox subscribe(MessageAckTypeEnum ack, ChannelTypeEnum type, String channel) throws Exception {
		Inbox inbox = new Inbox();
		MQHandler.subscribe(ack, type, channel, inbox);
		return inbox;
	}

	@Test
	public void sendingAndSubscribingBeforeInitialisationThrow() {
		assertEquals(NOT_INITIALISED, MQTestBroker.sendWhenOff.getMessage());
		assertEquals(NOT_INITIALISED, MQTestBroker.subscribeWhenOff.getMessage());
	}

	@Test
	public void queueTextMessageReachesSubscriberWithKeyAndText() throws Exception {
		String queue = channel();
		Inbox inbox = new Inbox();
		MQHandler.subscribe(ChannelTypeEnum.QUEUE, queue, inbox); // the auto-ack overload
		MQHandler.sendQueueTextMessage(queue, "greeting", "你好");
		Message message = inbox.next();
		assertEquals("greeting", message.getKey());
		assertEquals("你好", ((TextMessage) message).getText());
		// With auto-ack the receiver gets no JMS message to acknowledge, unlike the MANUAL_ACK
		// test at the end.
		assertNull(message.getOriginMsg());
	}

	@Test
	public void concurrentSendsReachTheirOwnQueueWithoutLeavingProducers() throws Exception {
		// Two threads each send 50 messages to their own queue, carrying that queue's name as
		// text, so any message reaching the wrong inbox fails the comparison below.
		String[] queues = {channel(), channel()};
		Inbox[] inboxes = {subscribe(MessageAckTypeEnum.AUTO_ACK, ChannelTypeEnum.QUEUE, queues[0]),
				subscribe(MessageAckTypeEnum.AUTO_ACK, ChannelTypeEnum.QUEUE, queues[1])};
		ExecutorService pool = Executors.newFixedThreadPool(2);
		List<Future<?>> sends = new ArrayList<Future<?>>();
		for (String queue : queues) {
			sends.add(pool.submit(() -> {
				for (int i = 0; i < 50; i++) {
					MQHandler.sendQueueTextMessage(queue, "n", queue);
				}
				return null;
			}));
		}
		// get rethrows any failure from a sending thread and bounds the wait at 30 seconds.
		for (Future<?> send : sends) {
			send.get(30, TimeUnit.SECONDS);
		}
		pool.shutdown();
		for (int q = 0; q < 2; q++) {
			for (int i = 0; i < 50; i++) {
				assertEquals(queues[q], ((TextMessage) inboxes[q].next()).getText());
			}
			// The broker's statistics for each queue must show no producers once sending is done,
			// so every send is expected to release its producer. findFirst reaches the broker
			// MQTestBroker started.
			Destination destination = BrokerRegistry.getInstance().findFirst().getDestination(new ActiveMQQueue(queues[q]));
			assertEquals(0, destination.getDestinationStatistics().getProducers().getCount());
		}
	}

	@Test
	public void queueMapMessageArrivesAsMapMessage() throws Exception {
		String queue = channel();
		Inbox inbox = subscribe(MessageAckTypeEnum.AUTO_ACK, ChannelTypeEnum.QUEUE, queue);
		HashMap<String, Object> data = new HashMap<String, Object>();
		// A Long and a Chinese string, so map equality also checks that value types and non-ASCII
		// text survive the trip.
		data.put("id", 7L);
		data.put("name", "张三");
		MQHandler.sendQueueMapMessage(queue, "user", data);
		Message message = inbox.next();
		assertEquals("user", message.getKey());
		assertEquals(data, ((MapMessage) message).getMapData());
	}

	@Test
	public void queueObjectMessageArrivesAsObjectMessage() throws Exception {
		String queue = channel();
		Inbox inbox = subscribe(MessageAckTypeEnum.AUTO_ACK, ChannelTypeEnum.QUEUE, queue);
		// Object payloads rely on the trusted-packages step that MQTestBroker runs before starting
		// MQHandler.
		Date sent = new Date(1700000000000L);
		MQHandler.sendQueueObjectMessage(queue, "time", sent);
		Message message = inbox.next();
		assertEquals("time", message.getKey());
		assertEquals(sent, ((ObjectMessage) message).getObject());
	}

	@Test
	public void topicMessageReachesEverySubscriber() throws Exception {
		String topic = channel();
		// Both topic subscribers are in place before the send, and each receives its own copy.
		Inbox first = subscribe(MessageAckTypeEnum.AUTO_ACK, ChannelTypeEnum.TOPIC, topic);
		Inbox second = subscribe(MessageAckTypeEnum.AUTO_ACK, ChannelTypeEnum.TOPIC, topic);
		MQHandler.sendTopicTextMessage(topic, "notice", "all");
		assertEquals("all", ((TextMessage) first.next()).getText());
		assertEquals("all", ((TextMessage) second.next()).getText());
	}

	@Test
	public void manualAckSubscriberGetsTheJmsMessageToAcknowledge() throws Exception {
		String queue = channel();
		Inbox inbox = subscribe(MessageAckTypeEnum.MANUAL_ACK, ChannelTypeEnum.QUEUE, queue);
		MQHandler.sendQueueTextMessage(queue, "task", "do it");
		Message message = inbox.next();
		assertEquals("do it", ((TextMessage) message).getText());
		// With MANUAL_ACK the receiver gets the underlying JMS message. Its string property "key"
		// holds the send key, and the receiver acknowledges the message itself.
		javax.jms.Message jms = message.getOriginMsg();
		assertNotNull(jms);
		assertEquals("task", jms.getStringProperty("key"));
		assertTrue(jms instanceof javax.jms.TextMessage);
		jms.acknowledge();
	}
}
