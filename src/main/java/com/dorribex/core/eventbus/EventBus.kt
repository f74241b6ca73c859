/*
 * Provides topic-based publish/subscribe over one shared flow. Publishing pushes a TopicEvent into
 * the flow. Each subscription launches a collector in scope that keeps only its own topic and
 * passes each message to its handler. Subscriptions are stored by generated ID so that unsubscribe
 * can cancel their job. When cache is set, a publish also keeps the latest message for its topic,
 * and a subscriber that asks for it gets that message once.
 */
package com.dorribex.core.eventbus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class EventBus(
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
) {
    /**
     * There is no replay, so a collector sees only events emitted after it starts. The 64 buffer
     * slots let tryEmit succeed while slow collectors catch up.
     */
    private val _events = MutableSharedFlow<TopicEvent>(extraBufferCapacity = 64)
    private val events: SharedFlow<TopicEvent> = _events.asSharedFlow()
    // Subscribes, unsubscribes and publishes come from several threads.
    private val eventCache = ConcurrentHashMap<String, Map<String, Any?>>()
    private val subscriptions = ConcurrentHashMap<String, Subscription>()

    /** The latest autoCleanup subscription of each topic. */
    private val cleanupSubscriptions = ConcurrentHashMap<String, String>()

    fun subscribe(
        topic: String,
        useCache: Boolean = false,
        handler: (Map<String, Any?>) -> Unit
    ): String = subscribe<Map<String, Any?>>(topic, useCache, false, handler)

    /**
     * Messages are handed over as [T]. With [autoCleanup] a new subscription replaces the previous
     * autoCleanup subscription of the same topic, so a re-created owner is not subscribed twice.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> subscribe(
        topic: String,
        useCache: Boolean = false,
        autoCleanup: Boolean = false,
        handler: (T) -> Unit
    ): String {
        val subscriptionId = generateSubscriptionId()
        if (autoCleanup) {
            // put returns the topic's previous autoCleanup ID, and that subscription is then
            // cancelled.
            cleanupSubscriptions.put(topic, subscriptionId)?.let { unsubscribe(it) }
        }

        if (useCache && eventCache.containsKey(topic)) {
            // The cached message reaches the handler right away on the caller's thread, before the
            // collector exists. The cast to T is unchecked.
            handler(eventCache[topic]!! as T)
        }

        // The job is left null here and set just below, because the collector it refers to is
        // launched after this subscription is created.
        val subscription = Subscription(topic, { message -> handler(message as T) }, null)

        // The launch is asynchronous, so an event published after subscribe returns but before
        // collection starts can be missed.
        subscription.job = scope.launch {
            events
                .filter { it.topic == topic }
                .map { it.message }
                .catch { e -> e.printStackTrace() }
                .collect { message ->
                    try {
                        subscription.handler(message)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        }

        subscriptions[subscriptionId] = subscription
        return subscriptionId
    }

    fun unsubscribe(subscriptionId: String) {
        subscriptions[subscriptionId]?.job?.cancel()
        // An unknown ID makes both steps no-ops.
        subscriptions.remove(subscriptionId)
    }

    suspend fun publish(topic: String, message: Map<String, Any?>, cache: Boolean = false) {
        if (cache) {
            // The cache is written before the emit is launched, so a subscriber that arrives in
            // between still gets this message from the cache.
            eventCache[topic] = message
        }

        scope.launch {
            // Emitting from a launched coroutine lets publish return before delivery, with no
            // ordering among concurrent publishes.
            _events.emit(TopicEvent(topic, message))
        }
    }

    fun publishSync(topic: String, message: Map<String, Any?>, cache: Boolean = false) {
        if (cache) {
            eventCache[topic] = message
        }

        // The result of tryEmit is ignored. It is false, and the event is dropped, when the buffer
        // is full.
        _events.tryEmit(TopicEvent(topic, message))
    }

    private fun generateSubscriptionId(): String {
        return "subscription_${UUID.randomUUID()}"
    }
}
