package cn.sybedor.sdk;

public final class R
{
}
