package runtime

/** Where a transport event is sent (datatransport TransportContext). */
class TransportContext
