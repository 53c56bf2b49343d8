package unnamed

/** The route of a recorded trip (TripDataSource.routeInfo); unset until a route is attached. */
class RouteInfo2
