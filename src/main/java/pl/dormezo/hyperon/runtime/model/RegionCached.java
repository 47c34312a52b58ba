/*
 * A region name paired with a version text, carried by each domain object through getRegion.
 */
package pl.dormezo.hyperon.runtime.model;

public record RegionCached(String region, String version) {
}
