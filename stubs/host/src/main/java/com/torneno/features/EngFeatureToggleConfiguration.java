// Stand-in for a host platform configuration the project imports; the toggle client lives in EngFeatureTogglesSpringConfig.
package com.torneno.features;

import org.springframework.context.annotation.Configuration;

@Configuration
public class EngFeatureToggleConfiguration {
}
