// One /api/ path of the API server stand-in; the area classes (AccountApi, ...) register these.
package com.caldalix.salesandmarket.stub;

import java.util.Map;

interface Endpoint {
    /** Runs with the State locked. Returns the whole answer; throws ApiError for a result-0 answer. */
    Map<String, Object> handle(Call call);
}
