// Stand-in for the host platform's Quartz job factory: jobs are created as Spring beans of the given context, so @Autowired fields are filled.
package com.torneno.quartz;

import org.springframework.scheduling.quartz.SpringBeanJobFactory;

/**
 * Spring's SpringBeanJobFactory already creates jobs through the autowire-capable bean factory of the
 * context passed to setApplicationContext; this class only gives it the host's name.
 */
public class AutowiringSpringBeanJobFactory extends SpringBeanJobFactory {
}
