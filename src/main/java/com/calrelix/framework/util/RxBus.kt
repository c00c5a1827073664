/*
 * Event bus on one serialized PublishProcessor: post emits to current subscribers, and
 * toObservable filters the stream to events of a given type.
 */
package com.calrelix.framework.util

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

class RxBus private constructor() {

    /**
     * PublishProcessor只会把在订阅发生的时间点之后的数据发射给订阅者
     */
    private val mBus: FlowableProcessor<Any> = PublishProcessor.create<Any>().toSerialized()

    fun post(o: Any) {
        mBus.onNext(o)
    }

    fun <T> toObservable(tClass: Class<T>): Flowable<T> {
        // ofType also passes subclasses of tClass.
        return mBus.ofType(tClass)
    }

    companion object {

        /**
         * 懒汉式单例，只会实例化一次
         */
        // 获取RxBus实例
        val instance: RxBus by lazy { RxBus() }
    }
}
