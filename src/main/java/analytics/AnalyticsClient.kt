package analytics

/** A client of the analytics service; the host hands it in. */
interface AnalyticsClient
