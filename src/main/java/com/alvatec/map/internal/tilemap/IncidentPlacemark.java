package com.alvatec.map.internal.tilemap;

/**
 * This class provides basic information for incident.
 */
public class IncidentPlacemark extends Placemark
{
    /**
     * Fixes the placemark type to INCIDENT.
     */
    public IncidentPlacemark()
    {
        super(INCIDENT);
    }
}
