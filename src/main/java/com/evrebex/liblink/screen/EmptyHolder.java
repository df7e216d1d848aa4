package com.evrebex.liblink.screen;

class EmptyHolder
{
}
