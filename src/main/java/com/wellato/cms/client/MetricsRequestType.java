package com.wellato.cms.client;

/**
 * The kinds of reporting request: a session report, a custom metrics report and a batch of
 * stored events.
 */
enum MetricsRequestType {
    TYPE_SESSION, TYPE_CUSTOM_METRICS, TYPE_METRICS
}
