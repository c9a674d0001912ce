// A refused API server stand-in call: answered as {"result":0,"msg":message}.
package com.caldalix.salesandmarket.stub;

class ApiError extends RuntimeException {
    ApiError(String msg) {
        super(msg);
    }
}
