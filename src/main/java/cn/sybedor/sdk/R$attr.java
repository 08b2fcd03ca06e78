package cn.sybedor.sdk;

/**
 * No attribute resources are declared, so this class holds no IDs.
 */
public final class R$attr
{
}
