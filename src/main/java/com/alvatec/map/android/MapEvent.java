package com.alvatec.map.android;

class MapEvent
{
}
