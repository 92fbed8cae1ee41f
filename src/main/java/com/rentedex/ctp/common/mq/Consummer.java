/*
 * Abstract consumer that holds the thread pool on which message handling runs. Subclasses
 * implement subscribe.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class Consummer {
    protected ThreadPoolExecutor threadPoolExecutor;

    /**
     * Creates the pool only once, so later calls keep the first settings. Threads above the core
     * count stop after 60 idle seconds. Once maxThreadNum threads are busy and queueSize tasks are
     * waiting, AbortPolicy rejects the next task.
     */
    public synchronized void initThreadPoolExecutor(int coreThreadNum, int maxThreadNum, int queueSize){
        if(threadPoolExecutor == null){
            threadPoolExecutor = new ThreadPoolExecutor(coreThreadNum, maxThreadNum, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(queueSize),
                    new ThreadPoolExecutor.AbortPolicy());
        }
    }

    public abstract void subscribe(MessageAckTypeEnum ackType, ChannelTypeEnum channelTypeEnum, String channel, MessageReceiver receiver) throws BusinessException;
}
