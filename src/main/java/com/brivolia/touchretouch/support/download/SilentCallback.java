package com.brivolia.touchretouch.support.download;

import f.D;
import f.e_2;
import f.f_2;

import java.io.IOException;

/**
 * Ignores both failure and response, for requests whose outcome is not needed.
 */
class SilentCallback implements f_2 {

    @Override
    public void d(e_2 call, IOException e) {

    }

    @Override
    public void c(e_2 call, D response) {

    }
}
