package com.milevo.mobill.core;

public final class R {
}
